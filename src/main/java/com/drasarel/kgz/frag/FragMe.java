/*
 * Profile tab that refreshes the logged-in account from the server every time it resumes and shows
 * the name and a rounded avatar. If no user is stored, the login screen is opened instead of
 * sending a request. A successful response replaces the global CONST user, keeping the current
 * token. The menu entries each open their own screen.
 */
package com.drasarel.kgz.frag;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasarel.FinalHttp;
import com.drasarel.FinalHttp.CallBack;
import com.drasarel.FinalKit;
import com.drasarel.FinalView;
import com.drasarel.base.BaseFragment;
import com.drasarel.core.ion.Ion;
import com.drasarel.core.xutils.view.annotation.ViewInject;
import com.drasarel.core.xutils.view.annotation.event.OnClick;
import com.drasarel.extend.json.ResultCode;
import com.drasarel.extend.transform.RoundedTransform;
import com.drasarel.kgz.R;
import com.drasarel.kgz.activity.ArticleActivity;
import com.drasarel.kgz.activity.FavoriteActivity;
import com.drasarel.kgz.activity.InterviewActivity;
import com.drasarel.kgz.activity.LoginActivity;
import com.drasarel.kgz.activity.RecommendActivity;
import com.drasarel.kgz.activity.ResumeActivity;
import com.drasarel.kgz.activity.SettingActivity;
import com.drasarel.kgz.entity.User;
import com.drasarel.kgz.util.CONST;
import com.drasarel.util.T;

public class FragMe extends BaseFragment {
	@ViewInject(R.id.real_name)
	private TextView real_name;
	@ViewInject(R.id.avatar)
	private ImageView avatar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_me, null);
		FinalView.inject(this, view);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume picks up changes made on other screens, and opens the login
		// screen again whenever the tab returns while no one is logged in.
		loadData();
	}
	
	private void updateUI(){
		if (CONST.USER == null) {
			startActivity(new Intent(getActivity(), LoginActivity.class));
		} else {
			real_name.setText(CONST.USER.getRealName());
			// The avatar is drawn with 10dp rounded corners, and avatar_null is shown both while
			// loading and on error.
			Ion.with(avatar).transform(RoundedTransform.with(avatar).setCorner(FinalKit.dip2px(10))).placeholder(R.drawable.avatar_null).error(R.drawable.avatar_null).load(CONST.USER.getImage());
		}
	}

	private void loadData() {
		if (CONST.USER == null) {
			startActivity(new Intent(getActivity(), LoginActivity.class));
		} else {
			FinalHttp.with(CONST.ACCOUNT_GET)
					.setParams("AccountID", String.valueOf(CONST.USER.getID()))
					.setParams("token", CONST.USER.getToken())
					.callback(new CallBack<User>() {

						@Override
						public void onSuccess(User result) {
							if (result.getCode() == ResultCode.SUCCESS) {
								// The current token is copied onto the fetched User before it
								// replaces CONST.USER, so later requests keep sending the same
								// token.
								result.setToken(CONST.USER.getToken());
								CONST.setUser(result);
								updateUI();
							} else {
								T.showLong(getActivity(), result.getMsg());
							}
						}

					}).message().send();
		}
	}

	@OnClick({ R.id.userinfo, R.id.reserve, R.id.favorite, R.id.recommend, R.id.vip, R.id.setting })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.favorite:
			startActivity(new Intent(getActivity(), FavoriteActivity.class));
			break;

		case R.id.reserve:
			startActivity(new Intent(getActivity(), InterviewActivity.class));
			break;

		case R.id.recommend:
			startActivity(new Intent(getActivity(), RecommendActivity.class));
			break;
			
        case R.id.vip:
        	// VIP info opens the bundled vip.html page, titled "VIP会员", for visitors and non-VIP
        	// users; VIP users only get a notice.
        	if(CONST.USER==null||!CONST.USER.isVIP()){
				Intent intent = new Intent(getActivity(),ArticleActivity.class);
				intent.putExtra("PARAM_VALUE", "file:///android_asset/vip.html");
				intent.putExtra("PARAM_OTHER", "VIP会员");
				startActivity(intent);
        	}else{
        		T.showLong(getActivity(), "你已经是VIP了！");
        	}
			break;
			
        case R.id.userinfo:
			startActivity(new Intent(getActivity(), ResumeActivity.class));
			break;
			
        case R.id.setting:
			startActivity(new Intent(getActivity(), SettingActivity.class));
			break;
		}
	}
}
