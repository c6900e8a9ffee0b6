/*
 * Reads the phone's contacts and lets the user filter them by name or pinyin and rename them. It
 * recommends the selected contacts for the job whose ID arrives in the PARAM_KEY extra. A refresh
 * rebuilds mList from the contacts provider. Search builds a filtered list of the same Contact
 * objects, so renames made while filtered also change mList. The action bar sends one
 * RECOMMEND_ADD request per selected contact, and a shared counter shows a single toast after the
 * last success.
 */
package com.drasarel.kgz.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.drasarel.FinalHttp;
import com.drasarel.FinalView;
import com.drasarel.core.xutils.view.annotation.ViewInject;
import com.drasarel.core.xutils.view.annotation.event.OnItemClick;
import com.drasarel.kgz.R;
import com.drasarel.kgz.adapter.ContactAdapter;
import com.drasarel.kgz.entity.Contact;
import com.drasarel.kgz.entity.ResultObject;
import com.drasarel.kgz.util.CONST;
import com.drasarel.util.PinYinUtil;
import com.drasarel.util.T;
import com.drasarel.widget.ActionBar;
import com.drasarel.widget.DialogEditor;
import com.drasarel.widget.listview.pullrefresh.PullToRefreshBase;
import com.drasarel.widget.listview.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ContactActivity extends Activity {
	/**
	 * Column order matters: loadDatas reads the name at index 0 and the number at index 1.
	 */
	private static final String[] PHONES_PROJECTION = new String[] {
			Phone.DISPLAY_NAME, Phone.NUMBER, "sort_key"};
	@ViewInject(R.id.list_view)
	private PullToRefreshListView list_view;
	@ViewInject(R.id.key_word)
	private EditText key_word;
	@ViewInject(R.id.top_bar)
	private ActionBar top_bar;

	private ContactAdapter mContactAdapter;
	private List<Contact> mList = new ArrayList<Contact>();
	private String jid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);
		FinalView.inject(this);
		jid = getIntent().getStringExtra("PARAM_KEY");
		list_view.setOnRefreshListener(refreshListener);
		list_view.setEmptyView(LayoutInflater.from(this).inflate(R.layout.layout_list_view_empty, null));
		list_view.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		list_view.setScrollingWhileRefreshingEnabled(true);


		top_bar.setOnActionClickListener(new ActionBar.ActionClickListener() {
			@Override
			public void onActionClick(View v, int position) {
				// Without a logged-in user, no request is sent and the login screen opens instead.
				if(CONST.USER==null){
					startActivity(new Intent(getBaseContext(), LoginActivity.class));
				}else{
					// Selected contacts are collected first, so requestCount holds the full total
					// before any callback can decrement it.
					List<Contact> target = new ArrayList<Contact>();
					for(Contact c:mList){
						if(c.isSelected()){
							target.add(c);
						}
					}
					requestCount = target.size();
					for(Contact c:target){
						FinalHttp.with(CONST.RECOMMEND_ADD)
								 .setParams("JobID",jid)
								 .setParams("AccountID", String.valueOf(CONST.USER.getID()))
								 .setParams("token", CONST.USER.getToken())
								 .setParams("RealName", c.getContactName())
								 .setParams("MobilePhone",c.getPhoneNumber())
								 .callback(new FinalHttp.CallBack<ResultObject>() {
									@Override
									public void onSuccess(ResultObject object) {
										recommendCallback();
									}
								}).message().send();
					}	
				}
			}
		});

		key_word.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// An emptied field restores the full list. Whitespace-only text reaches onSearch,
				// which does nothing for blank text and leaves the previous results shown.
				if (key_word.getText().length() == 0) {
					mContactAdapter = new ContactAdapter(mList);
					list_view.setAdapter(mContactAdapter);
				} else {
					onSearch();
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Puts the list into its refreshing state 200 ms after creation.
		new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				list_view.setRefreshing();
				return true;
			}
		}).sendEmptyMessageDelayed(0, 200);

	}

	private int requestCount = 0;

	/**
	 * Synchronized because several request callbacks share the counter; with three selected
	 * contacts, the toast appears after the third success.
	 */
	private synchronized void recommendCallback(){
		requestCount--;
		if(requestCount==0){
			T.showLong(getApplication(), "推荐完成，可以到我的推荐中查看结果!");
		}
	}

	@SuppressLint("DefaultLocale")
	public void onSearch() {
		if (StringUtils.isNotBlank(key_word.getText())) {
			List<Contact> tempList = new ArrayList<Contact>();
			for (Contact c : mList) {
				// Initials are built from the first character of tokens 0, 2, 4 … of the
				// space-split sort key; a key of "A B C D" gives "AC".
				String[] strings = c.getSortKey().split(" ");
				 StringBuilder pinyin = new StringBuilder(); 
				 for(int i=0;i<strings.length;i+=2){
					 pinyin.append(strings[i].substring(0, 1));
				 }
				// A contact matches when its name or sort key contains the keyword, or its
				// initials start with the upper-cased keyword.
				if (c.getContactName().contains(key_word.getText())
						|| c.getSortKey().contains(key_word.getText())
						|| pinyin.toString().startsWith(key_word.getText().toString().toUpperCase())) {
					tempList.add(c);
					
				}
			}
			mContactAdapter = new ContactAdapter(tempList);
			list_view.setAdapter(mContactAdapter);
		}
	}

	private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// loadDatas ignores firstPage, so every pull reloads all contacts.
			loadDatas(refreshView.getScrollY() <= 0);
		}
	};
	
	@OnItemClick(R.id.list_view)
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// position - 1 skips the one row ahead of the data. The edit changes the Contact in place,
		// so it is shared with mList. The dialog starts with the current name and is given limits
		// 2 and 10.
		DialogEditor.with(this).callback(new DialogEditor.CallBack() {
			@Override
			public void onResult(String result) {
				mContactAdapter.getItem(position - 1).setContactName(result);
				mContactAdapter.notifyDataSetChanged();
			}
		}).setDefault(mContactAdapter.getItem(position - 1).getContactName())
		  .isFilter(true).setTitle("联系人姓名").setLimit(2, 10).show();
	}
	
	private void loadDatas(boolean firstPage) {
		// mList is cleared and rebuilt with new Contact objects on every refresh, so earlier
		// renames and selections are dropped.
		mList.clear();
		ContentResolver resolver = getContentResolver();
		// Rows come sorted by sort_key, but each contact's own sort key is recomputed with
		// PinYinUtil.getFullSpell rather than read from the third column.
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,
				PHONES_PROJECTION, null, null,"sort_key");

		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {
				// strip the +86 country code before removing the remaining separators
				String phoneNumber = phoneCursor.getString(1).replace("+86","").replace("+", "").replace("-", "").replace(" ", "");

				// Numbers that are empty after stripping are skipped; "+86 138-0000-0000" becomes
				// "13800000000".
				if(TextUtils.isEmpty(phoneNumber))
                    continue;
				
				String contactName = phoneCursor.getString(0);
				
				Contact contact = new Contact();
				contact.setPhoneNumber(phoneNumber);
				contact.setSortKey(PinYinUtil.getFullSpell(contactName));
				contact.setContactName(contactName);
				mList.add(contact);
			}
			phoneCursor.close();
		}

		mContactAdapter = new ContactAdapter(mList);

		list_view.setAdapter(mContactAdapter);

		// The refresh indicator is closed 200 ms after the new adapter is set.
		new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				list_view.onRefreshComplete();
				return true;
			}
		}).sendEmptyMessageDelayed(0, 200);

	}

}
