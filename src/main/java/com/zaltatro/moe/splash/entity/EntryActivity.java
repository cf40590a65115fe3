/*
 * Launch screen that shows one of three modes: a three-page welcome pager while the showCommunity
 * preference is true, a timed cover image when a stored cover's time window includes now, or a
 * logo animation. initViews relies on initClass having set the mode flags and on findViews having
 * located the views. Cover and logo modes end in toMain, which opens MainActivity when the app
 * reports a login and MoeLoginActivity otherwise. The welcome pager calls skip instead, which
 * always opens MainActivity. While a runtime permission request is open, toMain re-posts itself
 * every 500 ms, and isActivtiyFinished turns every later toMain call into a no-op.
 */
package com.zaltatro.moe.splash.entity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;

import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.common.permissions.PermissionEndListener;
import com.zaltatro.common.permissions.PermissionManager;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.common.skin.util.SkinColorUtils;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.R;
import com.zaltatro.moe.activity.MainActivity;
import com.zaltatro.moe.base.utils.SharedPrefsUtil;
import com.zaltatro.moe.base.utils.ScreenUtils;
import com.zaltatro.moe.base.utils.gson.GsonUtils;
import com.zaltatro.moe.utils.AppConstants;
import com.zaltatro.moe.login.MoeLoginActivity;
import com.zaltatro.moe.splash.CountDownProgress;
import com.zaltatro.moe.splash.SplashLogic;
import com.zaltatro.moe.widget.FrescoDraweeView;
import com.zaltatro.moe.widget.listener.SingleClickListener;
import com.zaltatro.qq_module.QQShareHelper;
import com.zaltatro.sina_module.SinaShareManager;
import com.zaltatro.moe.wx_module.KGWXApi;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class EntryActivity extends SingBaseCompatActivity {
	private ViewStub welcomeViewStub, splashNormalViewStub;
	private View jump;
	private ImageView splash_logo_iv;
	private CountDownProgress countDownProgress;
	private FrescoDraweeView iv_top;
	/**
	 * 底部模块标志
	 */
	private View bottomIogoIcon;
	/**
	 * Defaults to true, so the guide shows until skip stores false under the same key.
	 */
	private boolean isShowGuide = false;
	/**
	 * Set from showCover. showCoverEntity is assigned only when a cover inside its time window is
	 * found.
	 */
	private boolean isShowCover = false;
	private CoverEntity showCoverEntity;
	/**
	 * permissionHandlerEnd starts true, so toMain proceeds at once when no request is made.
	 * initViews sets it false only while a request is open.
	 */
	private boolean isShowRequestPermission = false; // 默认不显示权限请求
	private boolean permissionHandlerEnd = true;
	/**
	 * Lets toMain start the next screen once, even though the countdown, the cover click, the jump
	 * button and the animation can all call it.
	 */
	private boolean isActivtiyFinished = false;
	private Handler mUiHandler = new Handler(Looper.getMainLooper());

	/**
	 * Reads the JSON cover list stored under COVER_KEY. An empty value, a value of 5 characters or
	 * fewer, or a parse exception each yield an empty list instead of an error.
	 */
	private ArrayList<CoverEntity> getCoverList() {
		String str_cover_list = SharedPrefsUtil.getSharedString(MyApplication.getContext(), AppConstants.COVER_KEY, "");
		ArrayList<CoverEntity> cover_list;
		if (TextUtils.isEmpty(str_cover_list) || str_cover_list.length() <= 5) {
			cover_list = new ArrayList<>();// 没有广告数据则传一个空的列表
		} else {
			try {
				cover_list = GsonUtils.getGson().fromJson(str_cover_list, new TypeToken<ArrayList<CoverEntity>>() {
				}.getType());
			} catch (Exception e) {
				cover_list = new ArrayList<>();
			}
		}
		return cover_list;
	}

	private void initNormalLayout(View view) {
		splash_logo_iv = view.findViewById(R.id.splash_logo_iv);
		bottomIogoIcon = view.findViewById(R.id.bottom_logo_icon);
	}

	/**
	 * Builds a pager over three inflated pages kept in viewList. The adapter adds and removes
	 * those same View objects, and isViewFromObject compares by identity because instantiateItem
	 * returns the view itself.
	 */
	private void initWelcomeLayout(View view) {
		ViewPager pager = view.findViewById(R.id.welcomePager);
		final ArrayList<View> viewList = new ArrayList<>();
		viewList.add(View.inflate(this, R.layout.welcome_item_1, null));
		viewList.add(View.inflate(this, R.layout.welcome_item_2, null));
		View inflate3 = View.inflate(this, R.layout.welcome_item_3, null);
		viewList.add(inflate3);
		pager.setAdapter(new PagerAdapter() {

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(viewList.get(position));
			}

			@Override
			public int getCount() {
				return viewList.size();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(viewList.get(position));
				return viewList.get(position);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		});
		// The limit equals the page count, so all three pages stay attached once created.
		pager.setOffscreenPageLimit(viewList.size());
		// The third page's button passes true as the welcome extra. The button found from the
		// layout root passes false.
		inflate3.findViewById(R.id.skip).setOnClickListener(new SingleClickListener() {

			@Override
			public void singleClick(View v) {
				skip(true);
			}
		});
		view.findViewById(R.id.skip).setOnClickListener(new SingleClickListener() {

			@Override
			public void singleClick(View v) {
				skip(false);
			}
		});
	}

	/**
	 * Returns true for the first stored cover whose window contains now, with both bounds
	 * exclusive. Times are stored in seconds: from 100 and to 200 become 100000 to 200000 ms, so a
	 * current time of exactly 100000 ms does not match.
	 */
	private boolean showCover() {
		boolean isShowCover = false;
		// 进入首页广告
		ArrayList<CoverEntity> cover_list = getCoverList();
		for (CoverEntity item : cover_list) {
			// Multiplying by 1000L does the seconds-to-milliseconds scaling in long arithmetic.
			long from_time = item.getFrom_time() * 1000L;
			long to_time = item.getTo_time() * 1000L;
			long current_time = System.currentTimeMillis();
			if (current_time > from_time && current_time < to_time) {
				isShowCover = true;
				showCoverEntity = item;
				break;
			}
		}
		return isShowCover;
	}

	/**
	 * Opens MainActivity regardless of login state, forwarding ACTION_VIEW data and the welcome
	 * extra. Storing false for showCommunity makes later launches skip the guide.
	 */
	private void skip(boolean isFirst) {
		Intent intent = new Intent(EntryActivity.this, MainActivity.class);
		if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
			intent.setData(getIntent().getData());
		}
		intent.putExtra("welcome", isFirst);
		startActivity(intent);
		finish();
		SharedPrefsUtil.putSharedBoolean(this, "showCommunity", false);
	}

	/**
	 * Over 1500 ms, scales the logo and fades in the bottom icon together, each from 0.3 to 1.0.
	 * When the set ends, animatorListener calls toMain.
	 */
	private void startAnim() {
		AnimatorSet setIcon = new AnimatorSet();
		ObjectAnimator logoScaleX = ObjectAnimator.ofFloat(splash_logo_iv, "scaleX", 0.3f, 1.0f);
		ObjectAnimator logoScaleY = ObjectAnimator.ofFloat(splash_logo_iv, "scaleY", 0.3f, 1.0f);
		ObjectAnimator bottomIconAlpha = ObjectAnimator.ofFloat(bottomIogoIcon, "alpha", 0.3f, 1.0f);
		setIcon.setDuration(1500);
		setIcon.playTogether(bottomIconAlpha, logoScaleX, logoScaleY);
		setIcon.addListener(animatorListener);
		setIcon.start();
	}

	Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
		@Override
		public void onAnimationStart(Animator env) {
		}

		@Override
		public void onAnimationEnd(Animator env) {
			toMain();
		}

		@Override
		public void onAnimationCancel(Animator env) {
		}

		@Override
		public void onAnimationRepeat(Animator env) {
		}
	};

	@Override
	protected boolean setIsFragment() {
		return false;
	}

	@Override
	protected boolean setNeedObserver() {
		return false;
	}

	@Override
	protected int createContetntView() {
		return R.layout.activity_splash;
	}

	/**
	 * Fixes the mode before views are built. The guide flag comes from preferences, the cover flag
	 * from showCover, and initViews reads both.
	 */
	@Override
	protected void initClass() {
		MyApplication.startedApp = true;
		isShowGuide = SharedPrefsUtil.getSharedBoolean(this, "showCommunity", true);
		isShowCover = showCover();
	}

	@Override
	protected void getCreateData(Intent intent) {

	}

	@Override
	protected void initViews() {
		// The guide takes priority, so a valid cover is not shown on a launch that shows the
		// guide.
		if (isShowGuide) {
			View view = welcomeViewStub.inflate();
			initWelcomeLayout(view);
		} else if (isShowCover) {
			countDownProgress.setVisibility(View.VISIBLE);
			// 5000 ms countdown. When it finishes, toMain runs unless an earlier call already set
			// isActivtiyFinished.
			countDownProgress.setCountdownTime(5000);
			countDownProgress.startCountdown(new CountDownProgress.CountdownListener() {
				@Override
				public void onCountdownFinished() {
					toMain();
				}
			});
			iv_top.setImageURI(showCoverEntity.getImg_url());
			iv_top.setVisibility(View.VISIBLE);
			iv_top.setOnClickListener(new SingleClickListener() {

				@Override
				public void singleClick(View view) {
					// Cancelling also fires the countdown finish callback, so toMain runs twice. The
					// next screen is started before the cover's own click action runs.
					countDownProgress.cancelAnimation();
					toMain();
					if (showCoverEntity != null)
						showCoverEntity.onClick(view.getContext());
				}
			});
			// Goes straight to toMain without cancelling the countdown. The finished flag makes
			// the countdown's later call a no-op.
			jump.setOnClickListener(new SingleClickListener() {

				@Override
				public void singleClick(View v) {
					toMain();
				}
			});
		} else {
			// The logo views exist only in this mode, which is why onResume starts startAnim only
			// when neither guide nor cover is shown.
			View view = splashNormalViewStub.inflate();
			initNormalLayout(view);
			SkinColorUtils.applyColor(this, SkinManager.getInstance().getColor(R.color.b_splash_bg_color));
		}

		// Until onEnd sets permissionHandlerEnd back to true, toMain keeps deferring itself.
		if (isShowRequestPermission) {
			permissionHandlerEnd = false;
			PermissionManager.requestPermission(this, new PermissionEndListener() {

				@Override
				public void onEnd() {
					permissionHandlerEnd = true;
				}
			});
		}
	}

	@Override
	public void onLogicCallback(UIGeter logicResult, int from) {

	}

	@Override
	protected void addListeners() {

	}

	@Override
	protected SplashLogic creatLogic() {
		return new SplashLogic(TAG, this);
	}

	@Override
	protected void findViews() {
		welcomeViewStub = (ViewStub) findViewById(R.id.welcomeViewStub);
		splashNormalViewStub = (ViewStub) findViewById(R.id.splashNormalViewStub);
		iv_top = (FrescoDraweeView) findViewById(R.id.splash_iv_top);
		jump = findViewById(R.id.jump);
		countDownProgress = (CountDownProgress) findViewById(R.id.countdownProgress);
	}

	@Override
	protected void beginAction() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consume every key, including back, while the splash is shown
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Stores the screen dpi and initializes the share helpers before base setup runs.
		MyApplication.getInstance().PhoneDpi = ScreenUtils.getDpi(this);
		KGWXApi.getInstance().register(this);
		QQShareHelper.getInstance().useDefaultAppId(getApplication());
		SinaShareManager.getInstance().initSdk(this);
		// Set before super.onCreate, so the flag is already in place when base setup runs. Below
		// API 23 it stays false and no request is made.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			String[] neededPermissions = PermissionManager.getNeedPermissions(this);// 请求的权限
			isShowRequestPermission = neededPermissions.length > 0;
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!KGLog.isDebug()) {
			/* 代码中设置session过期时间 1000ms*60*30 = 30分钟*/
			MobclickAgent.setSessionContinueMillis(1000 * 60 * 30);
		}
		// Normal mode only, because startAnim animates views that exist only after the normal stub
		// is inflated.
		if (!isShowGuide && !isShowCover) {
			startAnim();
		}
	}

	/**
	 * A single shared instance, so removeCallbacks can drop a pending retry before the next one is
	 * posted, keeping at most one queued.
	 */
	Runnable toMainRunnable = new Runnable() {

		@Override
		public void run() {
			toMain();
		}
	};

	/**
	 * Synchronized and guarded by isActivtiyFinished, so only the first call made after the
	 * permission step has ended starts a screen. Example: with a request open, the countdown's
	 * finish posts toMainRunnable 500 ms later, and it re-posts every 500 ms until onEnd sets
	 * permissionHandlerEnd.
	 */
	private synchronized void toMain() {
		if (isActivtiyFinished) {
			return;
		}
		if (!permissionHandlerEnd) {
			mUiHandler.removeCallbacks(toMainRunnable);
			mUiHandler.postDelayed(toMainRunnable, 500);
		} else {
			// Logged-in users go to MainActivity and others to MoeLoginActivity. Both intents
			// carry the ACTION_VIEW data, so a launch link reaches the next screen.
			if (MyApplication.getInstance().isLogin) {
				Intent intent = new Intent(EntryActivity.this, MainActivity.class);
				if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
					intent.setData(getIntent().getData());
				}
				startActivity(intent);
				finish();
				isActivtiyFinished = true;
			} else {
				Intent intent = new Intent(EntryActivity.this, MoeLoginActivity.class);
				if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
					intent.setData(getIntent().getData());
				}
				startActivity(intent);
				finish();
				isActivtiyFinished = true;
			}
		}
	}
}
