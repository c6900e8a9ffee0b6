// Stand-in for RongCloud IM kit's conversation screen: it answers the rong://…/conversation/… intent
// that RongIM.startConversation sends and shows the conversation's title and target id, nothing more.
package io.rong.imkit;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

public class ConversationActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri uri = getIntent().getData();
		TextView text = new TextView(this);
		text.setText(uri.getQueryParameter("title") + "\n" + uri.getQueryParameter("targetId"));
		setContentView(text);
	}
}
