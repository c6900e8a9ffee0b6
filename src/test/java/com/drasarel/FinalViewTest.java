/*
 * Checks FinalView's annotation binding in two forms. inject(activity) binds @ViewInject fields
 * and @OnClick methods against the activity's content. inject(holder, view) binds a plain object
 * against a given view tree. The layout is built in code with fixed ids, so the test needs no
 * layout resources.
 */
package com.drasarel;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasarel.base.BaseApplication;
import com.drasarel.core.xutils.view.annotation.ViewInject;
import com.drasarel.core.xutils.view.annotation.event.OnClick;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** FinalView binds fields and click handlers in an activity and in a view holder. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class FinalViewTest {
    /**
     * Fixed ids given at runtime to the title and the button that layout builds. The annotations
     * refer to the same constants.
     */
    static final int TITLE = 0x7f7f0001, OK = 0x7f7f0002;

    /**
     * Returns a new, unattached tree on every call; the test calls it a second time to get a
     * separate row for the holder.
     */
    static LinearLayout layout(Activity activity) {
        LinearLayout root = new LinearLayout(activity);
        TextView title = new TextView(activity);
        title.setId(TITLE);
        Button ok = new Button(activity);
        ok.setId(OK);
        root.addView(title);
        root.addView(ok);
        return root;
    }

    public static class Screen extends Activity {
        @ViewInject(TITLE)
        private TextView title;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(layout(this));
            // Must run after setContentView, because binding looks the views up in the content
            // that now exists.
            FinalView.inject(this);
        }

        /**
         * A private method is bound too, so the binding reaches non-public members.
         */
        @OnClick({OK})
        private void onClick(View v) {
            title.setText("clicked " + v.getId());
        }
    }

    static class ViewHolder {
        @ViewInject(TITLE)
        TextView title;

        @OnClick(OK)
        void onOk(View v) {
            title.setText("holder");
        }
    }

    @Test
    public void bindsActivityAndViewHolder() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        // The click goes through the listener FinalView installed, which calls onClick with the
        // button: the title becomes "clicked " plus its id.
        screen.findViewById(OK).performClick();
        assertEquals("clicked " + OK, screen.title.getText().toString());

        // A second tree, never attached to the activity. The holder is bound against it alone, so
        // the screen's own views stay untouched.
        View row = layout(screen);
        ViewHolder holder = new ViewHolder();
        FinalView.inject(holder, row);
        row.findViewById(OK).performClick();
        assertEquals("holder", ((TextView) row.findViewById(TITLE)).getText().toString());
        // The injected field holds the very view instance found in the row.
        assertEquals(row.findViewById(TITLE), holder.title);
    }
}
