/*
 * Lists the phone's contacts so the user can pick friends to recommend for the current job.
 * LoadContact reads name and number from the contacts provider on a background thread, normalises
 * numbers, adds a pinyin sort key, and then replaces mList and rebinds the list on the main
 * thread. It runs on creation and on every pull-to-refresh. Typing in the search box binds a
 * filtered copy and clearing it rebinds the full list, and tapping a row opens a name editor. A
 * DoRecommendEvent triggers doRecommend, which sends one RECOMMEND_ADD request per selected
 * contact and counts successes down to one completion message; the host activity must be a
 * JobActivity.
 */
package com.drasarel.kgz.frag;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drasarel.FinalHttp;
import com.drasarel.FinalView;
import com.drasarel.core.xutils.view.annotation.ViewInject;
import com.drasarel.core.xutils.view.annotation.event.OnItemClick;
import de.greenrobot.event.EventBus;
import com.drasarel.kgz.R;
import com.drasarel.kgz.activity.JobActivity;
import com.drasarel.kgz.activity.LoginActivity;
import com.drasarel.kgz.adapter.ContactAdapter;
import com.drasarel.kgz.entity.Contact;
import com.drasarel.kgz.entity.ResultObject;
import com.drasarel.kgz.event.DoRecommendEvent;
import com.drasarel.kgz.util.CONST;
import com.drasarel.util.PinYinUtil;
import com.drasarel.util.T;
import com.drasarel.widget.DialogEditor;
import com.drasarel.widget.LetterBar;
import com.drasarel.widget.listview.pullrefresh.PullToRefreshBase;
import com.drasarel.widget.listview.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class FragContact extends Fragment {


    // 联系人显示名称和号码
    private static final String[] PHONES_PROJECTION = new String[]{
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER};

    @ViewInject(R.id.list_view)
    private PullToRefreshListView list_view;

    @ViewInject(R.id.letter_bar_hit)
    private TextView letter_bar_hit;
    @ViewInject(R.id.letter_bar)
    private LetterBar letter_bar;

    @ViewInject(R.id.key_word)
    private EditText key_word;


    /**
     * The adapter currently bound: over mList itself or over a search result; row clicks edit
     * contacts through it.
     */
    private ContactAdapter mContactAdapter;

    private List<Contact> mList = new ArrayList<>();

    /**
     * Registered at construction and unregistered in onDestroy, so recommend events reach it for
     * its whole life.
     */
    public FragContact() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(DoRecommendEvent e) {
        doRecommend();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_contact, null);
        FinalView.inject(this, view);

        letter_bar.setHitView(letter_bar_hit);
        letter_bar.setOnTouchingLetterChangedListener(new LetterBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
            }
        });

        list_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Each pull starts a fresh load; onPostExecute calls onRefreshComplete to end the
                // refresh indicator.
                new LoadContact().execute();
            }
        });
        list_view.setEmptyView(inflater.inflate(R.layout.layout_list_view_empty, null));
        list_view.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        list_view.setScrollingWhileRefreshingEnabled(true);

        key_word.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty box binds mList directly, not a copy, so the full list shows again.
                if (key_word.getText().length() == 0) {
                    mContactAdapter = new ContactAdapter(mList);
                    list_view.setAdapter(mContactAdapter);
                } else {
                    // Whitespace-only text passes here, but onSearch ignores it and the list keeps
                    // its current adapter.
                    onSearch();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        new LoadContact().execute();

        return view;
    }


    public void doRecommend() {
        // With no user it only opens the login screen and sends nothing.
        if (CONST.USER == null) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        } else {

            // Selection is read from mList, not from the bound adapter; search results hold the
            // same Contact objects, so contacts ticked while filtering still count.
            List<Contact> target = new ArrayList<>();
            for (Contact c : mList) {
                if (c.isSelected()) {
                    target.add(c);
                }
            }

            // Set before any request is sent so replies count down from the full number. Example:
            // three selected contacts give requestCount 3, and the third successful reply brings
            // it to 0 and shows the message.
            requestCount = target.size();
            if (requestCount == 0) {
                T.showLong(getActivity(), "请选择至少一位好友!");
            } else {
                for (Contact contact : target) {
                    // The cast requires the host activity to be a JobActivity, which supplies the
                    // job being recommended.
                    FinalHttp.with(CONST.RECOMMEND_ADD)
                            .setParams("JobID", ((JobActivity) getActivity()).getJob().getID())
                            .setParams("AccountID", String.valueOf(CONST.USER.getID()))
                            .setParams("token", CONST.USER.getToken())
                            .setParams("RealName", contact.getContactName())
                            .setParams("MobilePhone", contact.getPhoneNumber())
                            .callback(new FinalHttp.CallBack<ResultObject>() {
                                @Override
                                public void onSuccess(ResultObject resultObject) {
                                    // Only successful replies count down, so the completion
                                    // message appears only when every request succeeds.
                                    recommendCallback();
                                }
                            }).message().send();

                }
            }
        }
    }

    private int requestCount = 0;

    /**
     * Synchronized so that concurrent callbacks decrement the shared counter one at a time.
     */
    private synchronized void recommendCallback() {
        requestCount--;
        if (requestCount == 0) {
            T.showLong(getActivity(), "推荐完成，可以到我的推荐中查看结果!");
        }
    }

    public void onSearch() {

        if (StringUtils.isNotBlank(key_word.getText())) {
            String keyWord = key_word.getText().toString().trim();
            List<Contact> tempList = new ArrayList<>();
            for (Contact c : mList) {
                // Matches if the name contains the raw keyword, the sort key contains the
                // lowercased keyword, or the number contains it; for example "138" matches every
                // number containing 138.
                if (c.getContactName().contains(keyWord) ||
                        c.getSortKey().contains(keyWord.toLowerCase()) ||
                        c.getPhoneNumber().contains(keyWord)) {
                    tempList.add(c);
                }
            }
            // The result list shares Contact objects with mList, so selections and name edits made
            // here also change mList.
            mContactAdapter = new ContactAdapter(tempList);
            list_view.setAdapter(mContactAdapter);
        }
    }

    @OnItemClick(R.id.list_view)
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        DialogEditor.with(getActivity()).callback(new DialogEditor.CallBack() {
            @Override
            public void onResult(String result) {
                // Edits the shared Contact in place and refreshes the bound adapter, so the new
                // name also shows in mList.
                mContactAdapter.getItem(position - 1).setContactName(result);
                mContactAdapter.notifyDataSetChanged();
            }
        }).setDefault(mContactAdapter.getItem(position - 1).getContactName())
                .isFilter(true)
                .setTitle("联系人姓名")
                .setLimit(2, 10)
                .show();
    }

    /**
     * Loads contacts off the main thread, then swaps them into mList on the main thread.
     */
    public class LoadContact extends AsyncTask<Integer, Integer, String> {

        // 后台读到这里, 完成后在主线程换进 mList (列表正绑着 mList)
        private List<Contact> list = new ArrayList<>();

        @Override
        protected String doInBackground(Integer... params) {
            ContentResolver resolver = getActivity().getContentResolver();
            // Rows come sorted by the provider's sort_key column.
            Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONES_PROJECTION, null, null, "sort_key");

            if (phoneCursor != null) {
                while (phoneCursor.moveToNext()) {

                    // 去掉国际区号前缀及分隔符
                    String phoneNumber = phoneCursor.getString(1).replace("+86", "").replace("+", "").replace("-", "").replace(" ", "");

                    // Numbers that are empty after stripping are skipped, so such contacts never
                    // appear.
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        // Index 0 is DISPLAY_NAME and index 1 is NUMBER, following the order of
                        // PHONES_PROJECTION.
                        String contactName = phoneCursor.getString(0);

                        Contact contact = new Contact();
                        contact.setPhoneNumber(phoneNumber);
                        contact.setSortKey(PinYinUtil.getFullSpell(contactName));
                        contact.setContactName(contactName);

                        list.add(contact);
                    }
                }
                phoneCursor.close();
            }
            return "complete";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Filling the same list in place keeps references to mList valid; the new Contact
            // objects start unselected, so earlier selections and name edits are dropped.
            mList.clear();
            mList.addAll(list);
            list_view.onRefreshComplete();
            // Binds the full list even if the search box still holds a keyword; the filter is only
            // applied again on the next edit.
            mContactAdapter = new ContactAdapter(mList);
            list_view.setAdapter(mContactAdapter);


        }

    }

}
