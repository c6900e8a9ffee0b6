/*
 * Fills a job-detail screen from a Job that arrives through an EventBus LoadCompleteEvent rather
 * than a request of its own. The fragment registers with the bus when it is constructed and
 * unregisters in onDestroy. Each event stores the job and reruns updateUI, which fills the text
 * views, rebuilds the welfare tags and loads the HTML description into a WebView. Button clicks
 * are ignored until a job is stored. Once it is, they open the company, book an interview, save a
 * favourite or open the share sheet, sending the user to register or log in when no one is signed
 * in.
 */
package com.drasarel.kgz.frag;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.drasarel.FinalHttp;
import com.drasarel.FinalHttp.CallBack;
import com.drasarel.FinalKit;
import com.drasarel.FinalView;
import com.drasarel.core.xutils.view.annotation.ViewInject;
import com.drasarel.core.xutils.view.annotation.event.OnClick;
import de.greenrobot.event.EventBus;
import com.drasarel.extend.json.ResultCode;
import com.drasarel.kgz.R;
import com.drasarel.kgz.activity.JobActivity;
import com.drasarel.kgz.activity.LoginActivity;
import com.drasarel.kgz.activity.RegisterActivity;
import com.drasarel.kgz.activity.ResultActivity;
import com.drasarel.kgz.activity.ResumeActivity;
import com.drasarel.kgz.entity.Job;
import com.drasarel.kgz.entity.ResultObject;
import com.drasarel.kgz.event.LoadCompleteEvent;
import com.drasarel.kgz.util.CONST;
import com.drasarel.util.T;
import com.drasarel.widget.FlowLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class FragJob extends Fragment {
	@ViewInject(R.id.root)
	private View root;
	@ViewInject(R.id.name)
	private TextView name;
	@ViewInject(R.id.full_time)
	private TextView full_time;
	@ViewInject(R.id.refresh_time)
	private TextView refresh_time;
	@ViewInject(R.id.salary)
	private TextView salary;
	@ViewInject(R.id.company_name)
	private TextView company_name;
	@ViewInject(R.id.address)
	private TextView address;
	@ViewInject(R.id.condition)
	private TextView condition;
	@ViewInject(R.id.welfare_container)
	private FlowLayout welfare_container;
	@ViewInject(R.id.interview_time)
	private TextView interview_time;
	@ViewInject(R.id.award)
	private TextView award;
	@ViewInject(R.id.detail)
	private WebView detail;

	private Job job;
	/**
	 * Formats refresh_time as year-month-day in the device's default locale.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",
			Locale.getDefault());

	/**
	 * Registration happens at construction and is undone only in onDestroy, so events are received
	 * for the fragment's whole lifetime.
	 */
	public FragJob() {
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.frag_job, null);
		FinalView.inject(this, view);
		WebSettings webSettings = detail.getSettings();
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// The WebView is kept unfocusable and the title takes focus instead, so loading HTML does
		// not pull the scroll position down to the description.
		detail.setFocusable(false);
		detail.setFocusableInTouchMode(false);

		name.setFocusable(true);
		name.setFocusableInTouchMode(true);
		name.requestFocus();

		detail.setBackgroundColor(Color.TRANSPARENT);
		detail.setBackground(new BitmapDrawable());
		// Posted so the scroll to the top runs after the first layout pass, when root has content
		// to scroll.
		detail.post(new Runnable() {

			@Override
			public void run() {
				root.scrollTo(0, 0);
			}
		});
		return view;
	}

	/**
	 * greenrobot EventBus calls methods named onEventMainThread on the main thread, so the views
	 * can be updated directly.
	 */
	public void onEventMainThread(LoadCompleteEvent event) {
		this.job = event.getJob();
		updateUI();
	}

	private void updateUI() {
		// Returns early when no job has arrived yet or the fragment is detached; otherwise root is
		// made visible before the fields are filled.
		if (job == null || getActivity() == null) {
			return;
		} else {
			root.setVisibility(View.VISIBLE);
		}
		name.setText(job.getName());
		// The full_time tag is shown only when job type ID is 0.
		full_time.setVisibility(job.getJobTypeID() == 0 ? View.VISIBLE : View.GONE);
		refresh_time.setText(dateFormat.format(job.getRefreshTime()));
		// "/月" appends "per month" to the salary text.
		salary.setText(job.getSalary() + "/月");
		company_name.setText(job.getCompanyName());
		address.setText(job.getAddress());
		// With getNumber() returning 3, this reads "招3人 | " followed by the education and
		// experience text, joined by " | ".
		condition.setText("招" + job.getNumber() + "人 | " + job.getEducation()
				+ " | " + job.getWorkExperience()); 
		String welfare = job.getWelfare();
		if (StringUtils.isNotBlank(welfare)) {
			// Clearing first keeps repeated events from stacking duplicate tags.
			welfare_container.removeAllViews();
			welfare_container.setVisibility(View.VISIBLE);
			// split takes a regex, so the bar is escaped; "A|B" yields two tags, A and B.
			String[] welfares = welfare.split("\\|");
			for (String string : welfares) {
				welfare_container.addView(createTextView(string));
			}
		} else {
			welfare_container.setVisibility(View.GONE);
		}

		String time = job.getInterviewTime();
		if (StringUtils.isBlank(time)) {
			// A blank interview time falls back to the fixed text "工作日随时".
			time = "工作日随时";
		}
		interview_time.setText("面试时间：" + time);

		if (TextUtils.isEmpty(job.getAwardInfo())) {
			award.setVisibility(View.GONE);
		} else {
			award.setVisibility(View.VISIBLE);
			award.setText(job.getAwardInfo());
		}

		// CONST.HOST is the base URL, so relative links and images in the description resolve
		// against it.
		detail.loadDataWithBaseURL(CONST.HOST,job.getDescription(),"text/html", "utf-8",null);
		// Focus is taken again after the HTML load so the view stays at the title.
		name.setFocusable(true);
		name.setFocusableInTouchMode(true);
		name.requestFocus();
	}

	/**
	 * Builds one welfare tag: the ok drawable on the left, 5dp gaps, 12sp grey text.
	 */
	private TextView createTextView(String text) {
		TextView item = new TextView(getActivity());
		item.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
				R.drawable.ok), null, null, null);
		int margin = FinalKit.dip2px(5);
		item.setPadding(0, 0, margin, 0);
		item.setGravity(Gravity.CENTER);
		item.setTextColor(Color.parseColor("#595A5C"));
		item.setText(text);
		item.setCompoundDrawablePadding(FinalKit.dip2px(5));
		item.setTextSize(12f);
		return item;
	}

	@OnClick({ R.id.company_name, R.id.appointment, R.id.collect, R.id.share })
	public void onClick(View v) {
		if (job == null) { // 职位还没载入
			return;
		}
		Intent intent = new Intent();
		switch (v.getId()) {
		
		case R.id.company_name:
			((JobActivity) getActivity()).toCompany();
			break;
			
		case R.id.appointment:
			// A job already booked only shows a notice and sends no request.
			if(job.isInterview()){
				T.showLong(getActivity(), "您已经预约过该职位");
				return;
			}
			if (CONST.USER == null) {
				// A visitor who is not logged in goes to RegisterActivity with PARAM_KEY false and
				// the job ID in PARAM_VALUE.
				intent.setClass(getActivity(), RegisterActivity.class);
				intent.putExtra("PARAM_KEY", false);
				intent.putExtra("PARAM_VALUE", job.getID());
				startActivity(intent);
			} else {
				doAudition();
			}
			break;

		case R.id.collect:
			if (CONST.USER == null) {
				T.showLong(getActivity(), "请你先登录!");
				startActivity(new Intent(getActivity(), LoginActivity.class));
			} else {
				favorite();
			}
			break;
		case R.id.share:
			showShare();
			break;
		}
	}

	/**
	 * Books an interview for the current job, adding the account and token only when a user is
	 * logged in.
	 */
	public void doAudition() {
		FinalHttp http = FinalHttp.with(CONST.INTERVIEW_ADD);
		http.setParams("JobID", job.getID());
		if (CONST.USER != null) {
			http.setParams("AccountID", String.valueOf(CONST.USER.getID()));
			http.setParams("token", CONST.USER.getToken());
		}
		http.callback(new CallBack<ResultObject>() {

			@Override
			public void onSuccess(ResultObject result) {
				if (result.getCode() == ResultCode.SUCCESS) {
					Intent intent = new Intent(getActivity(),
							ResultActivity.class);
					intent.putExtra("PARAM_KEY", "预约");
					startActivity(intent);
				} else if (result.getCode() == ResultCode.UNAUTHORIZED) {
					T.showLong(getActivity(), "您的简历不符合该职位招聘要求，请修改简历!");
					new Handler(new Handler.Callback() {
						@Override
						public boolean handleMessage(Message msg) {
							if (getActivity() != null) {
								startActivity(new Intent(getActivity(),
										ResumeActivity.class));
							}
							return true;
						}
					}).sendEmptyMessageDelayed(0, 3000);
				} else {
					T.showLong(getActivity(), result.getMsg());
				}
			}

		}).message().send();
	}

	/**
	 * Repeats the login check, so the method can also be called when onClick has not already
	 * checked for a user.
	 */
	private void favorite() {
		if (CONST.USER == null) {
			startActivity(new Intent(getActivity(), LoginActivity.class));
		} else {
			FinalHttp.with(CONST.FAVORITE_ADD)
					.setParams("JobID", job.getID())
					.setParams("AccountID", String.valueOf(CONST.USER.getID()))
					.setParams("token", CONST.USER.getToken())
					.callback(new CallBack<ResultObject>() {

						@Override
						public void onSuccess(ResultObject result) {
							if (result.getCode() == ResultCode.SUCCESS) {
								T.showLong(getActivity(), "收藏成功！");
							} else {
								T.showLong(getActivity(), result.getMsg());
							}
						}

					}).message().send();
		}
	}

	// 分享
	public void showShare() {
		ShareSDK.initSDK(getActivity());
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		oks.setTitle(getString(R.string.app_name));// 标题
		oks.setTitleUrl(job.getShareLink());// 标题url
		oks.setText(job.getShareInfo());
		// The bundled welcome.png is copied to temp.png in the disk cache on every share and used
		// as the shared image, so each share overwrites the previous copy.
		String path = FinalKit.getDiskCacheDir("files");
		path += File.separator + "temp.png";
		FinalKit.copyAssets("welcome.png", path);
		oks.setImagePath(path);
		oks.setUrl(job.getShareLink());
		oks.setComment("很好用呀");
		oks.setSite(getString(R.string.app_name));// app名称
		oks.setSiteUrl(job.getShareLink());
		oks.show(getActivity());
	}
}
