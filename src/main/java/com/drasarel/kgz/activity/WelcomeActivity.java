/*
 * Runs the splash and first-launch intro, then hands off to MainActivity. On creation it copies
 * the bundled kgz.db asset into the disk cache, starts a HomeWatcher and fires a background silent
 * login from stored credentials. On resume it either shows a five-page swipeable banner, where a
 * start button on the last page opens MainActivity, or waits two seconds and opens MainActivity
 * itself. The appIsExit flag is shared by the Home listener, the Back key handler and that delayed
 * runnable, so leaving during the wait cancels the launch. Two recursive helpers flatten nested
 * Position and Hotspot trees into flat lists tagged with their depth.
 */
package com.drasarel.kgz.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drasarel.FinalDb;
import com.drasarel.FinalHttp;
import com.drasarel.FinalKit;
import com.drasarel.FinalView;
import com.drasarel.core.xutils.exception.DbException;
import com.drasarel.core.xutils.view.annotation.ViewInject;
import com.drasarel.core.xutils.view.annotation.event.OnClick;
import com.drasarel.extend.json.ResultCode;
import com.drasarel.kgz.R;
import com.drasarel.kgz.entity.Age;
import com.drasarel.kgz.entity.Attribute;
import com.drasarel.kgz.entity.Education;
import com.drasarel.kgz.entity.Experience;
import com.drasarel.kgz.entity.Gender;
import com.drasarel.kgz.entity.Hotspot;
import com.drasarel.kgz.entity.Marriage;
import com.drasarel.kgz.entity.Position;
import com.drasarel.kgz.entity.ResultObject;
import com.drasarel.kgz.entity.Salary;
import com.drasarel.kgz.entity.Status;
import com.drasarel.kgz.entity.User;
import com.drasarel.kgz.entity.Welfare;
import com.drasarel.kgz.util.CONST;
import com.drasarel.util.HomeWatcher;
import com.drasarel.widget.viewpage.BannerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WelcomeActivity extends Activity{
	@ViewInject(R.id.banner)
	BannerView banner;
	@ViewInject(R.id.startApp)
	View startApp;
	
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	
	private FinalDb db;
	/**
	 * Set to true by a Home press or the Back key. The delayed launch in onResume reads it, and
	 * when it is true it clears it to false instead of starting MainActivity, so a later resume
	 * begins a fresh two-second wait.
	 */
	private boolean appIsExit = false;
	private HomeWatcher mHomeWatcher;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		FinalView.inject(this);
		// The database file name is appended directly to the string returned for the cache
		// directory. The asset is copied to that path every time the activity is created.
		String path = FinalKit.getDiskCacheDir("database") + "kgz.db";
		FinalKit.copyAssets("kgz.db", path);
		// Only a Home press matters here; a long press is ignored. Watching begins in onCreate and
		// ends in onPause.
		mHomeWatcher = new HomeWatcher(this);
		mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
			
			@Override
			public void onHomePressed() {
				appIsExit = true;
			}
			
			@Override
			public void onHomeLongPressed() {
			}
		});
		mHomeWatcher.startWatch();
		// The login runs asynchronously and nothing here waits for it. Its result only reaches
		// CONST, so the splash timing does not depend on it.
		silenceLogin();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The default of true means a fresh install, with no stored flag, takes the banner branch.
		boolean isFrist = FinalKit.fetchBoolean("is_frist",true);//是否第一登录
		if (isFrist) {
			banner.setVisibility(View.VISIBLE);
			// The indicator is hidden and auto-play is off, so the pages advance only when the
			// user swipes.
			banner.setIndicatorVisibility(View.GONE);
			banner.setAutoPlay(false);
			BannerAdapter adapter = new BannerAdapter();
			banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) {
					// The adapter has five images with indices 0 to 4, so the start button shows
					// only on the last page and hides again if the user swipes back.
					startApp.setVisibility(position == 4 ? View.VISIBLE : View.GONE);
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}
				
				@Override
				public void onPageScrollStateChanged(int state) {
					
				}
			});
			banner.setAdapter(adapter);
		} else {
			// The Handler is created on the main thread, so the runnable runs there after 2000 ms.
			// If Home or Back happened during the wait, it skips the launch and only resets the
			// flag.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (!appIsExit) {
						Intent intent = new Intent();
						intent.setClass(WelcomeActivity.this, MainActivity.class);
						startActivity(intent);
						finish();
					} else {
						appIsExit = false;
					}
				}
			}, 2000);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		mHomeWatcher.stopWatch();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// The flag is set but the event still goes to super, which normally finishes the
			// activity; the pending runnable then sees the flag and does not open MainActivity.
			appIsExit = true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * This is bound to the start button through FinalView.inject in onCreate, and it is the only
	 * way out of the banner branch.
	 */
	@OnClick(R.id.startApp)
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.setClass(WelcomeActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Each page is a freshly built ImageView that is added to the pager container and returned as
	 * the page key itself. For that reason isViewFromObject compares by identity and destroyItem
	 * removes that same view.
	 */
	class BannerAdapter extends PagerAdapter {

		int[] images = { R.drawable.banner_01,R.drawable.banner_02,R.drawable.banner_03,R.drawable.banner_04,R.drawable.banner_05};

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}

		@Override
		public Object instantiateItem(View container, final int location) {
			ImageView imageView = new ImageView(getBaseContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
			// The location is always in the range 0 to 4 because getCount returns the image array
			// length.
			imageView.setImageResource(images[location]);
			((ViewPager) container).addView(imageView);
			return imageView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}
	
	/**
	 * 初始化数据库
	 */
	private void loadBase(){
		FinalHttp.with(CONST.BASE_AGE)
		.callback(new FinalHttp.CallBack<ResultObject<List<Age>>>(){
			@Override
			public void onSuccess(ResultObject<List<Age>> object) {
				try {
					db.dropTable(Age.class);
					db.saveAll(object.getDatas());
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		}).send();
		FinalHttp.with(CONST.BASE_EDUCATION)
		.callback(new FinalHttp.CallBack<ResultObject<List<Education>>>(){
			@Override
			public void onSuccess(ResultObject<List<Education>> object) {
				try {
					db.dropTable(Education.class);
					db.saveAll(object.getDatas());
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		}).send();
		FinalHttp.with(CONST.BASE_EXPERIENCE)
		.callback(new FinalHttp.CallBack<ResultObject<List<Experience>>>(){
			@Override
			public void onSuccess(ResultObject<List<Experience>> object) {
				try {
					db.dropTable(Experience.class);
					db.saveAll(object.getDatas());
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		}).send();
		FinalHttp.with(CONST.BASE_GENDER)
		.callback(new FinalHttp.CallBack<ResultObject<List<Gender>>>(){
			@Override
			public void onSuccess(ResultObject<List<Gender>> object) {
				try {
					db.dropTable(Gender.class);
					db.saveAll(object.getDatas());
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		}).send();
		FinalHttp.with(CONST.BASE_GENDER)
		.callback(new FinalHttp.CallBack<ResultObject<List<Marriage>>>(){
			@Override
			public void onSuccess(ResultObject<List<Marriage>> object) {
				try {
					db.dropTable(Marriage.class);
					db.saveAll(object.getDatas());
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		}).send();
		FinalHttp.with(CONST.BASE_GENDER)
		.callback(new FinalHttp.CallBack<ResultObject<List<Status>>>(){
			@Override
			public void onSuccess(ResultObject<List<Status>> object) {
				try {
					db.dropTable(Status.class);
					db.saveAll(object.getDatas());
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		}).send();
		FinalHttp.with(CONST.BASE_SALARY)
		.callback(new FinalHttp.CallBack<ResultObject<List<Salary>>>(){
			@Override
			public void onSuccess(ResultObject<List<Salary>> object) {
				try {
					db.dropTable(Salary.class);
					db.saveAll(object.getDatas());
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		}).send();
		FinalHttp.with(CONST.BASE_POSITION)
		.callback(new FinalHttp.CallBack<ResultObject<List<Position>>>(){
			@Override
			public void onSuccess(ResultObject<List<Position>> object) {
				try {
					db.dropTable(Position.class);
					List<Position> mPositionList = new ArrayList<Position>();
					prunePosition(object.getDatas(),mPositionList,0);
					db.saveAll(mPositionList);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		}).send();
		FinalHttp.with(CONST.BASE_HOTSPOT)
		.callback(new FinalHttp.CallBack<ResultObject<List<Hotspot>>>(){
			@Override
			public void onSuccess(ResultObject<List<Hotspot>> object) {
				try {
					db.dropTable(Hotspot.class);
					List<Hotspot> hotspotList = new ArrayList<Hotspot>();
					pruneHotspot(object.getDatas(),hotspotList,0,"0");
					db.saveAll(hotspotList);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		}).send();
		FinalHttp.with(CONST.BASE_WELFARE)
		.callback(new FinalHttp.CallBack<ResultObject<List<String>>>(){
			@Override
			public void onSuccess(ResultObject<List<String>> object) {
				try {
					db.dropTable(Welfare.class);
					List<String> datas = object.getDatas();
					List<Welfare> welfareList = new ArrayList<Welfare>();
					for(int i = 0;i<datas.size();i++){
						welfareList.add(new Welfare(String.valueOf(i-1),datas.get(i)));
					}
					db.saveAll(welfareList);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		}).send();
		FinalHttp.with(CONST.BASE_ATTRIBUTE)
		.callback(new FinalHttp.CallBack<ResultObject<List<Attribute>>>(){
			@Override
			public void onSuccess(ResultObject<List<Attribute>> object) {
				try {
					db.dropTable(Attribute.class);
					db.saveAll(object.getDatas());
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		}).send();
	}
	/**
	 * 获取职位列表
	 */
	private List<Position> prunePosition(List<Position> positionList,List<Position> mPositionList,int level){
		// Walks the tree depth-first and appends children before their parent, with level counting
		// depth from 0. For example, a root A with children B and C yields B(1), C(1), A(0). The
		// original objects are stored, so their nested lists stay attached, and the accumulator is
		// both filled and returned.
		for (Position position : positionList) {
			if(position.getPositionList()!=null && position.getPositionList().size()>0){
				prunePosition(position.getPositionList(),mPositionList,level+1);
			}
			position.setLevel(level);
			mPositionList.add(position);
		}
		return mPositionList;
	}
	/**
	 * 获取热门城市列表
	 */
	private List<Hotspot> pruneHotspot(List<Hotspot> hotspotList,List<Hotspot> mHotspotList,int level,String parent){
		// Walks the tree depth-first but appends each node before its children. It passes down a
		// parent path built by joining the codes with "|". For example, a top-level code 10 gets
		// level 0 and parent "0", and its child 11 gets level 1 and parent "0|10".
		for (Hotspot hotspot : hotspotList) {
			hotspot.setLevel(level);
			hotspot.setParent(parent);
			mHotspotList.add(hotspot);
			if(hotspot.getList()!=null && hotspot.getList().size()>0){
				pruneHotspot(hotspot.getList(),mHotspotList,level+1,(parent+"|"+hotspot.getCode()));
			}
		}
		return mHotspotList;
	}
	/**
	 * 静默登录
	 */
	private void silenceLogin(){
		// The stored login_type chooses the endpoint. "normal" sends the stored u and p values as
		// Mobile and Password, and "platform" sends them as Server and openID. A null or any other
		// type leaves http null, so no request is sent.
		String type = FinalKit.fetchString("login_type", null);
		FinalHttp http = null;
		if("normal".equals(type)){//一般登录
			http = FinalHttp.with(CONST.ACCOUNT_LOGIN);
			http.setParams("Mobile", FinalKit.fetchString("u"));
			http.setParams("Password", FinalKit.fetchString("p"));
		}else if("platform".equals(type)){//第三方登录
			http = FinalHttp.with(CONST.ACCOUNT_OAUTH);
			http.setParams("Server", FinalKit.fetchString("u"));
			http.setParams("openID", FinalKit.fetchString("p"));
		}
		if(http!=null){
			http.callback(new FinalHttp.CallBack<User>(){
				@Override
				public void onSuccess(User user) {
					// Only a SUCCESS result is stored as the current user; any other code leaves
					// CONST untouched.
					if(user.getCode()==ResultCode.SUCCESS){
						CONST.setUser(user);
					}
				}
			}).send();
		}
	}
	
	public class Temp{
		private ResultCode flag = ResultCode.FAIL;
		private String Info;
		public ResultCode getFlag() {
			return flag;
		}
		public void setFlag(ResultCode flag) {
			this.flag = flag;
		}
		public String getInfo() {
			return Info;
		}
		public void setInfo(String info) {
			Info = info;
		}
	}
}
