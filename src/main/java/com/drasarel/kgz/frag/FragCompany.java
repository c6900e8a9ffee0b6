/*
 * Shows the company profile for a job once that job has loaded elsewhere. The fragment registers
 * on the EventBus when constructed and unregisters in onDestroy. onEventMainThread receives
 * LoadCompleteEvent, keeps the job and requests JOB_COMPANY with its CompanyID. The success
 * callback reveals the scroll view and, on a SUCCESS code, fills the text fields, loads the HTML
 * introduction and shows the verification marks from the job. Both after layout and after filling,
 * it scrolls to the top and moves focus to the company name, off the WebView.
 */
package com.drasarel.kgz.frag;

import com.drasarel.kgz.util.CONST;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drasarel.FinalHttp;
import com.drasarel.FinalView;
import com.drasarel.core.xutils.view.annotation.ViewInject;
import de.greenrobot.event.EventBus;
import com.drasarel.extend.json.ResultCode;
import com.drasarel.kgz.R;
import com.drasarel.kgz.entity.Company;
import com.drasarel.kgz.entity.Job;
import com.drasarel.kgz.event.LoadCompleteEvent;

public class FragCompany extends Fragment {
    @ViewInject(R.id.company_name)
    private TextView company_name;

    @ViewInject(R.id.company_size)
    private TextView company_size;

    @ViewInject(R.id.company_industry)
    private TextView company_industry;

    @ViewInject(R.id.company_type)
    private TextView company_type;

    @ViewInject(R.id.company_address)
    private TextView company_address;

    @ViewInject(R.id.company_introduction)
    private WebView company_introduction;

    @ViewInject(R.id.is_verifyid)
    private View is_verifyid;
    @ViewInject(R.id.is_verifyid_stamp)
    private View is_verifyid_stamp;

    private Job job;

    @ViewInject(R.id.scroll_view)
    private ScrollView scroll_view;

    /**
     * Registering at construction means a LoadCompleteEvent can arrive before onCreateView; views
     * are only touched later, in the response callback.
     */
    public FragCompany() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the constructor's register, so a destroyed fragment gets no more events.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.frag_company, null);
        FinalView.inject(this, view);

        WebSettings webSettings = company_introduction.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // Focus goes to the name field instead of the WebView, so loading the introduction does
        // not shift focus down the page.
        company_introduction.setFocusable(false);
        company_introduction.setFocusableInTouchMode(false);

        company_name.setFocusable(true);
        company_name.setFocusableInTouchMode(true);
        company_name.requestFocus();

        // Posting defers the scroll until the view is attached and laid out, when scrollTo has an
        // effect.
        company_introduction.post(new Runnable() {
            @Override
            public void run() {
                scroll_view.scrollTo(0, 0);
            }
        });

        return view;
    }


    public void onEventMainThread(LoadCompleteEvent event) {
        // Kept in a field because the response callback reads isVerifyID from it.
        job = event.getJob();

        loadData();
    }

    private void loadData() {
        FinalHttp.with(CONST.JOB_COMPANY)
                .setParams("CompanyID", job.getCompanyID())
                .callback(new FinalHttp.CallBack<Company>() {
                    @Override
                    public void onSuccess(Company company) {
                        // Shown on any response; a non-SUCCESS code leaves the fields empty.
                        scroll_view.setVisibility(View.VISIBLE);

                        if (company.getCode() == ResultCode.SUCCESS) {

                            // The mark and the stamp always share the job's verification flag.
                            is_verifyid.setVisibility(job.isVerifyID() ? View.VISIBLE : View.GONE);
                            is_verifyid_stamp.setVisibility(job.isVerifyID() ? View.VISIBLE : View.GONE);

                            company_name.setText(company.getName());
                            company_size.setText(company.getCompanySize());
                            company_type.setText(company.getCompanyType());
                            company_address.setText(company.getAddress());
                            // CONST.HOST as base URL lets relative paths in the introduction
                            // resolve against the server.
                            company_introduction.loadDataWithBaseURL(CONST.HOST, company.getIntroduction(), "text/html", "utf-8", null);

                            // Filling the fields and loading HTML can move the scroll position and
                            // focus, so both are reset after the data arrives.
                            scroll_view.scrollTo(0, 0);
                            company_name.setFocusable(true);
                            company_name.setFocusableInTouchMode(true);
                            company_name.requestFocus();
                        }
                    }
                }).send();
    }

}
