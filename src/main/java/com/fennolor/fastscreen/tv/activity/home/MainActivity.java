/*
 * Runs the TV home screen: it sets up a fullscreen, always-on window, inflates a layout chosen by
 * App.LocaleCode, and starts the socket, download and DLNA renderer components. Server detection
 * runs in the background; on success it points the request hosts at the best server, starts the
 * gallery and music download services, and posts UPDATE_UI through EventBus back to
 * onEventMainThread. In the zh_CN layout, three pagers show neighbouring banners and advance every
 * 5 s through a self-rescheduling runnable on mHandler. Other locales use an auto-scrolling pager
 * and help buttons instead. A Timer posts REFRESHWIFI to the same mHandler every 3 s to redraw the
 * signal icon, and onDestroy stops everything and kills the process.
 */
package com.fennolor.fastscreen.tv.activity.home;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivo.lipin.dlna.dmr.instance.LiDMR;
import com.fennolor.fastscreen.tv.R;
import com.fennolor.fastscreen.tv.activity.App;
import com.fennolor.fastscreen.tv.activity.AppBaseActivity;
import com.fennolor.fastscreen.tv.activity.banner.AppBannerActivity;
import com.fennolor.fastscreen.tv.activity.banner.CircleBannerActivity;
import com.fennolor.fastscreen.tv.activity.banner.UserBannerActivity;
import com.fennolor.fastscreen.tv.activity.diagnose.ConnectDiagnoseActivity;
import com.fennolor.fastscreen.tv.activity.help.HelpGuideActivity;
import com.fennolor.fastscreen.tv.activity.show.ViewPagerScroller;
import com.fennolor.fastscreen.tv.adapter.ProductPagerAdapter;
import com.fennolor.fastscreen.tv.androidservice.AppStateService;
import com.fennolor.fastscreen.tv.androidservice.DownLoadBGMService;
import com.fennolor.fastscreen.tv.androidservice.DownLoadGalleryService;
import com.fennolor.fastscreen.tv.androidservice.FloatService;
import com.fennolor.fastscreen.tv.appdownload2.DownLoadService;
import com.fennolor.fastscreen.tv.entity.GetFuntionProperties;
import com.fennolor.fastscreen.tv.entity.GetMusicInfo;
import com.fennolor.fastscreen.tv.entity.GetPosterInfo;
import com.fennolor.fastscreen.tv.entity.MarkUriInfo;
import com.fennolor.fastscreen.tv.entity.ScanInfo;
import com.fennolor.fastscreen.tv.entity.TVInfo;
import com.fennolor.fastscreen.tv.entity.WeChatBean;
import com.fennolor.fastscreen.tv.eventbusevent.MainActivityEvent;
import com.fennolor.fastscreen.tv.globaldata.AppGlobalData;
import com.fennolor.fastscreen.tv.recyelerview.EasyRecyclerView;
import com.fennolor.fastscreen.tv.socket.SocketService;
import com.fennolor.fastscreen.tv.thread.GetWiFisThread;
import com.fennolor.fastscreen.tv.ui.CustomExitDialog;
import com.fennolor.fastscreen.tv.ui.RunTextView;
import com.fennolor.fastscreen.tv.ui.viewpager.AutoScrollViewPager;
import com.fennolor.fastscreen.tv.utils.NewActivityManagerTool;
import com.flurry.android.FlurryAgent;
import com.frame.H;
import com.frame.ip.ServerCallback;
import com.frame.update.DialogButtonListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.socks.library.KLog;
import com.structure.androidlib.frame.utils.CustomToast;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * @类描述：Main主界面
 */
@SuppressLint("NewApi")
public class MainActivity extends AppBaseActivity implements View.OnClickListener {
	/**
	 * Used both as the log tag and as the key under which this instance is registered with
	 * NewActivityManagerTool.
	 */
	public static String TAG = MainActivity.class.getName();
	protected static String mPageName = MainActivity.class.getSimpleName();
	/**
	 * Counts MENU presses inside a 2 s window that opens on the first press; see the MENU case in
	 * onKeyDown.
	 */
	protected int menuCount = 0;
	/**
	 * Static, so the MENU window and the BACK double-press time persist across instances of this
	 * activity.
	 */
	private static long menuTime = 0;
	private static long downTime = 0;
	private ImageView iv_watermark_xiaomi;
	//主界面
	private RelativeLayout rl_main_layout;
	//显示网络的
	private RelativeLayout rl_network;
	private TVInfo tvInfo;
	private TextView textview_title;
	private TextView textview_app_version;
	//判断WiFi网络是否开启提示
	private Button bt_setting_network;
	RunTextView textview_currentwifiname;
	private ImageView iv_currentnetworktype;
	private ImageView iv_icon_connected;
	private TextView tv_connected;
	private ImageView iv_erweima;
	private ImageButton iv_help;
	private TextView tv_help;
	private ImageOptions imageOptions;//XUtils3加载图片专用
	
	private AutoScrollViewPager auto_product_view_pager;//轮播
	private List<Integer> imageIdList;//轮播数组
	
	private RelativeLayout en_rl_qr_code_parent_layout;//英文版显示二维码
	
	/**
	 * Focus codes read by onKeyDown: 2 is the centre pager, 3 is the settings button reached from
	 * the pager (zh_CN), 4 is the help button and 5 is the settings button reached from help
	 * (other locales).
	 */
	private int currentFocus = 2;//当前焦点
	/**
	 * Left, centre and right pagers show positions mCurrentIndex, +1 and +2. Only the centre pager
	 * receives keys.
	 */
	NoSlideViewPager   mViewPager1, mViewPager2, mViewPager3;
	EasyRecyclerView mDotsRView;
	ViewPagerAdapter mAdapter1, mAdapter2;
	DotsSimpleRecyclerAdapter mDotsAdapter;
	/**
	 * Grows without bound as banners advance. Dot selection and the centre-key dispatch use it
	 * modulo mLength. mLength stays 0 outside the zh_CN layout, where none of that code runs.
	 */
	int                mCurrentIndex = 0;
	int                mLength       = 0;
	protected TimerTask refreshWiFiTask;
	protected Timer timer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);//需要放在setContentView之前调用
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 保持屏幕常亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		//获取屏幕分辨率
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		AppGlobalData.setScreenParameters(dm);
		KLog.d(TAG, "DisplayMetrics="+dm);
		
		// Must run before initViews and initData, which look up views in the layout inflated here.
		chooseLayout();
		
		// The context field set here is what click handlers, toasts and the icon request use.
		setContext(this);
		
		//注册者订阅Event事件，也就是在订阅者中执行的方法
		EventBus.getDefault().register(this);
		//Activity实例添加到列表
		NewActivityManagerTool.addActivityInstantiation(TAG, this);
		
		umeng_analytics();
		//启动检查更新，放于initViews()和initData()的前面
        initSCBCUpdate();
     // 确定或取消的按钮监听器
		H.getUpdateManger().setDialogButtonListener(new DialogButtonListener() {
			// Declining in the update dialog ends the application: tracked activities are closed,
			// then the process is killed.
			@Override
			public void cancel() {
				NewActivityManagerTool.exitApp();
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}

		});				
		new GetWiFisThread(this).start();

		// initData fills tvInfo, so the store check below depends on this order.
		initViews();
		initData();
		// Started on the application context and stopped again in onDestroy.
		App.appContext.startService(new Intent(this, SocketService.class));
		App.appContext.startService(new Intent(this, DownLoadService.class));
		// 加载DLNA DMR、投放
		LiDMR.getInstance(App.appContext).bind();
		/**
		 * 小米商店守护服务，跟MainActivity关联起来
		 */
		if (null != tvInfo) {
			// The state service starts only when the platform string equals the value checked
			// here; onDestroy applies the same test before stopping it.
			String store = tvInfo.getTvPlatform();
			if (null != store && store.equals("XiaoMi App Store")) {
				App.appContext.startService(new Intent(this, AppStateService.class));// 小米商店服务				
			}
		}
	}

	/**
	 * 选择布局
	 */
	private void chooseLayout(){
		//判断语言环境
		switch (App.LocaleCode) {
		case "zh_CN"://中文
			// zh_CN gets the three-pager banner layout. Every other locale falls to the default
			// branch.
			setContentView(R.layout.activity_main_copy);
			mViewPager1 = (NoSlideViewPager) findViewById(R.id.viewpager1);
			mViewPager2 = (NoSlideViewPager) findViewById(R.id.viewpager2);
			mViewPager3 = (NoSlideViewPager) findViewById(R.id.viewpager3);

			mDotsRView = (EasyRecyclerView) findViewById(R.id.dots);

			// mDatas1 holds the plain banners and mDatas2 the highlighted versions in the same
			// order, so the centre pager shows the highlighted form of banner i.
			mDatas1 = new ArrayList<>();
			mDatas1.add(R.drawable.banner_circle);
			mDatas1.add(R.drawable.banner);
			mDatas1.add(R.drawable.banner_help);
			mDatas1.add(R.drawable.banner4user);

			// Four banners, so mLength is 4 and the modulo in onKeyEventCenter yields cases 0 to
			// 3.
			mLength = mDatas1.size();

			mAdapter1 = new ViewPagerAdapter(this, mDatas1, R.layout.lay_item_banner);

			mDatas2 = new ArrayList<>();
			mDatas2.add(R.drawable.banner_circle_selected);
			mDatas2.add(R.drawable.banner_selected);
			mDatas2.add(R.drawable.banner_help_selected);
			mDatas2.add(R.drawable.banner4user_selected);

			mAdapter2 = new ViewPagerAdapter(this, mDatas2, R.layout.lay_item_banner);

			mViewPager1.setAdapter(mAdapter1);
			mViewPager1.setCurrentItem(mCurrentIndex);

			mViewPager2.setAdapter(mAdapter2);
			mViewPager2.setCurrentItem(mCurrentIndex + 1);

			mViewPager3.setAdapter(mAdapter1);
			mViewPager3.setCurrentItem(mCurrentIndex + 2);

			// One dot per banner, built from the same four-entry list.
			mDotsAdapter = new DotsSimpleRecyclerAdapter(this, mDatas1, R.layout.lay_item_dot);
			mDotsRView.setAdapter(mDotsAdapter);

			mDotsAdapter.setItemSelected(mCurrentIndex);
			mDotsAdapter.notifyDataSetChanged();

			ViewPagerScroller pagerScroller1 = new ViewPagerScroller(this);
			// Each page change animates over 1000 ms.
			pagerScroller1.setScrollDuration(1000);
			pagerScroller1.initViewPagerScroll(mViewPager1);

			ViewPagerScroller pagerScroller2 = new ViewPagerScroller(this);
			pagerScroller2.setScrollDuration(1000);
			pagerScroller2.initViewPagerScroll(mViewPager2);

			ViewPagerScroller pagerScroller3 = new ViewPagerScroller(this);
			pagerScroller3.setScrollDuration(1000);
			pagerScroller3.initViewPagerScroll(mViewPager3);
			// Pre-increments to 1, so the first tick after 5 s moves the pagers to 1, 2 and 3.
			post(++mCurrentIndex, 5000);

			mViewPager2.setOnKeyDownListener(new NoSlideViewPager.OnKeyDownListener() {
				@Override
				public void onKeyEventLeft() {
					// Pagers at 1, 2 and 3 leave mCurrentIndex at 2. Subtracting 2 gives 0, so the
					// immediate post shows 0, 1 and 2 and sets the index back to 1: one step left.
					mCurrentIndex = mCurrentIndex - 2;
					post(mCurrentIndex, 0);
				}

				@Override
				public void onKeyEventRight() {
					// With mCurrentIndex at 2, posting it unchanged shows 2, 3 and 4 at once: one
					// step right.
					post(mCurrentIndex, 0);
				}

				@Override
				public void onKeyEventUp() {

				}

				@Override
				public void onKeyEventDown() {
					// Focus leaves the pager only when the settings button is visible, that is,
					// when WiFi is off.
					if (bt_setting_network.isShown()) {
						bt_setting_network.requestFocus();
						currentFocus = 3;
					}
				}

				@Override
				public void onKeyEventCenter() {
					// After each tick, mCurrentIndex equals the centre pager's position. With
					// pagers at 1, 2 and 3 the index is 2, so case 2 opens the diagnosis screen.
					switch (mCurrentIndex % mLength) {
						case 0:
							context.startActivity(new Intent(context, CircleBannerActivity.class));   //进入Banner详情
							overridePendingTransition(R.anim.alpha_action_enter, 0);
							break;
						case 1:
							MobclickAgent.onEvent(context, "Banner_Media");
							context.startActivity(new Intent(context, AppBannerActivity.class));   //进入Banner详情
							overridePendingTransition(R.anim.alpha_action_enter, 0);
							break;
						case 2:
							MobclickAgent.onEvent(context, "Connect_Diagnose");
							context.startActivity(new Intent(context, ConnectDiagnoseActivity.class));   //进入Banner详情
							overridePendingTransition(R.anim.alpha_action_enter, 0);
							break;
						case 3:
							/**
							 * 使用指南banner图
							 */
							MobclickAgent.onEvent(context, "Banner_GuideLine");
							Intent banner4userIntent=new Intent(context, UserBannerActivity.class);
							context.startActivity(banner4userIntent);
							overridePendingTransition(R.anim.alpha_action_enter, 0);
							break;
						default:
							break;
					}
				}
			});

			// iv_erweima is found only in this layout; the icon request that fills it runs only
			// for zh_CN.
			iv_erweima = (ImageView) findViewById(R.id.iv_erweima);
			iv_watermark_xiaomi = (ImageView) findViewById(R.id.iv_watermark_xiaomi);
			currentFocus = 2;
			break;
		default:
			// None of the pager fields are set here, so post() and the pager key listener are
			// never used in this layout.
			setContentView(R.layout.activity_main_en);
			auto_product_view_pager = (AutoScrollViewPager) findViewById(R.id.auto_product_view_pager);
			en_rl_qr_code_parent_layout = (RelativeLayout) findViewById(R.id.en_rl_qr_code_parent_layout);

			iv_help = (ImageButton) findViewById(R.id.iv_help);
			tv_help = (TextView) findViewById(R.id.tv_help);

			iv_help.setOnClickListener(this);
			tv_help.setOnClickListener(this);
			// Starts with the help button as the focus target for onKeyDown.
			currentFocus = 4;

			// tv_help's selected state mirrors whether iv_help has focus, so the label highlights
			// with the icon.
			if (iv_help.isFocused()) {
				tv_help.setSelected(true);
			}
			break;
		}
	}

	/**
	 * The runnable reads the mCurrentIndex field when it runs, not the index argument. It moves
	 * all three pagers and the dots, then pre-increments and schedules itself again, so the
	 * banners keep advancing until onDestroy clears mHandler.
	 */
	private void post(final int index, final int delayTime) {
		// A left press at position 0 makes the index -1. It is reset to 0 and nothing is
		// rescheduled, so the pending tick still fires and redraws 0, 1 and 2.
		if (mCurrentIndex < 0) {
			mCurrentIndex = 0;
			return;
		}
		// Clears every pending runnable and message on mHandler, including queued REFRESHWIFI
		// messages, so only one rotation chain is ever pending.
		mHandler.removeCallbacksAndMessages(null);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mViewPager1.setCurrentItem(mCurrentIndex);
				mViewPager2.setCurrentItem(mCurrentIndex + 1);
				mViewPager3.setCurrentItem(mCurrentIndex + 2);

				mDotsAdapter.setItemSelected(mCurrentIndex % mLength);
				mDotsAdapter.notifyDataSetChanged();
				post(++mCurrentIndex, 5000);
			}
		}, delayTime);
	}

	/**
	 * 启动检查更新
	 */
	private void initSCBCUpdate() {
		// Detection runs asynchronously; the UI keeps whatever host values it had until onSuccess
		// runs.
		H.getIPManger().serverDetection(new ServerCallback() {
			
			@Override
			public void onSuccess(String ip) {
				H.getUpdateManger().update(H.getIPManger().getBestIP());
				// 各接口统一使用检测到的最佳服务器地址
				String bestIP = H.getIPManger().getBestIP();
				// updateUI builds the icon request URL from ScanInfo.host, so the request made
				// after the UPDATE_UI event below uses this address.
				ScanInfo.host = bestIP;
				GetPosterInfo.host = bestIP;
				GetMusicInfo.host = bestIP;
				MarkUriInfo.host = bestIP;
				GetFuntionProperties.host = bestIP;
				// The picture and music packs come from the same server, so their services start
				// once its address is set.
				App.appContext.startService(new Intent(App.appContext, DownLoadGalleryService.class));
				App.appContext.startService(new Intent(App.appContext, DownLoadBGMService.class));
				// Re-runs updateUI on the main thread through onEventMainThread.
				EventBus.getDefault().post(new MainActivityEvent(MainActivityEvent.UPDATE_UI));
			}
			
			@Override
			public void onFailure(int errCode) {
			}
		});
	}

	/**
	 * 友盟分析
	 */
	private void umeng_analytics() {
	}

	@Override
	protected void onStart() {
		FlurryAgent.onStartSession(this);
		// 轮播
		if (null != auto_product_view_pager) {
			auto_product_view_pager.startAutoScroll();
		}
		super.onStart();
		// Guarded by timerStart, so repeated onStart calls do not schedule a second task. onStop
		// leaves the timer running; only onDestroy stops it.
		startTimerTask();
	}

	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	@Override
	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	protected void initViews() {
		rl_main_layout = (RelativeLayout) findViewById(R.id.rl_main_layout);
		rl_network = (RelativeLayout) findViewById(R.id.rl_network);
		textview_title = (TextView) findViewById(R.id.textview_title);
		textview_app_version = (TextView) findViewById(R.id.textview_app_version);
		textview_currentwifiname = (RunTextView) findViewById(R.id.textview_currentwifiname);//设置文字过长时滚动显示
		bt_setting_network = (Button) findViewById(R.id.bt_setting_network);
		bt_setting_network.setOnClickListener(this);
		iv_currentnetworktype = (ImageView) findViewById(R.id.iv_currentnetworktype);
		iv_icon_connected = (ImageView) findViewById(R.id.iv_icon_connected);
		tv_connected = (TextView) findViewById(R.id.tv_connected);
	}

	/**
	 * 检测某Action是否可用
	 * 
	 * @param context
	 * @param intent
	 * @return
	 */
	public static boolean isIntentAvailable(Context context, Intent intent) {
		// Returns true when at least one activity resolves the intent. onClick uses it before
		// opening the wireless settings.
		final PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				0);
		if (list.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * 检测是否有Activity可以执行Intent
	 */
	public void checkIntentAvailable(Intent intent) {
		// Adds the action bar title as the "query" extra and starts the intent only when some
		// activity resolves it; otherwise it just logs.
		intent.putExtra("query", getActionBar().getTitle());
		if (intent.resolveActivity(getPackageManager()) != null) { // 找到了Activity
			KLog.e("意图 exists");
			startActivity(intent);
		} else { // 未找到Activity
			KLog.e("意图 not exists");
		}
	}

	@Override
	protected void initData() {

		// Fit-centre scaling with fade-in; used when the server icon is bound into iv_erweima.
		imageOptions = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.FIT_CENTER).setFadeIn(true).setIgnoreGif(false).build();
		
		// When the global TV info is null, the version, watermark and title stay unset.
		tvInfo = AppGlobalData.getTvInfo();
		if (tvInfo != null) {

			textview_app_version.setText(tvInfo.getCurrentVersionName());

			/**
			 * 小米商店水印
			 */
			String store = tvInfo.getTvPlatform();
			if (null != store && store.equals("XiaoMi App Store")) {
				// The watermark view exists only in the zh_CN layout, hence the null check.
				if (null != iv_watermark_xiaomi) {
					iv_watermark_xiaomi.setVisibility(View.VISIBLE);
				}
			}
			
			//判断语言环境
			switch (App.LocaleCode) {
			case "zh_CN"://中文
				textview_title.setText(tvInfo.getFriendlyName());
				break;
			default:
				textview_title.setText(tvInfo.getFriendlyName());
				break;
			}
		}

		// First pass over the network row; it runs again after server detection posts UPDATE_UI.
		updateUI();
		
		//轮播，图像
		initAutoView();
	}

	List<Integer> mDatas1, mDatas2;
	/**
	 * Runs only when the non-zh_CN pager exists: three images, 3000 ms interval, cycling.
	 */
	private void initAutoView() {
		if (null != auto_product_view_pager) {
			imageIdList = new ArrayList<>();
			imageIdList.add(R.drawable.tvlead1);
			imageIdList.add(R.drawable.tvlead2);
			imageIdList.add(R.drawable.tvlead3);
			auto_product_view_pager.setAdapter(new ProductPagerAdapter(context, imageIdList));
			auto_product_view_pager.setInterval(3000);
			auto_product_view_pager.setDirection(AutoScrollViewPager.RIGHT);
			auto_product_view_pager.setCycle(true);
			auto_product_view_pager.startAutoScroll();
		}
	}

	/**
	 *  EventBus事件处理
	 *  @param event
	 */
	public void onEventMainThread(MainActivityEvent event) {

		// EventBus calls this method on the main thread because of its onEventMainThread name, so
		// views can be changed directly.
		switch (event.getCode()) {
		case MainActivityEvent.UPDATE_UI:
			updateUI();
			break;
		case MainActivityEvent.PHONE_CONNECTED:
			iv_icon_connected.setSelected(true);
			tv_connected.setSelected(true);
			tv_connected.setText(R.string.tv_connected);
			break;		
		case MainActivityEvent.PHONE_DISCONNECTED:
			iv_icon_connected.setSelected(false);
			tv_connected.setSelected(false);
			tv_connected.setText(R.string.tv_unconnected);
			break;	
		default:
			break;
		}

	}

	/**
	 * UI显示
	 */
	private void updateUI() {
		/**
		 * 判断WiFi网络是否开启，是否有连接到WiFi网络显示字眼
		 */
		if (AppGlobalData.isWiFiEnabled()) {
			if (AppGlobalData.getWifiInfo() != null) {
				switch (AppGlobalData.activeNetworkInfoType) {
				case ConnectivityManager.TYPE_WIFI:
					//网络名称去掉"
					String source = AppGlobalData.getWifiInfo().getSSID();
					if (null != source) {
						// Android returns SSIDs wrapped in double quotes, so a network named Home
						// arrives as "Home" and is shown as Home.
						source = source.replaceAll("\"", "");
					}
					textview_currentwifiname.setText(source);
					iv_currentnetworktype.setImageResource(R.drawable.type_wifi_level_min);
					break;
				case ConnectivityManager.TYPE_ETHERNET:
					source = getResources().getText(R.string.text_wired_network).toString();//有线网络
					textview_currentwifiname.setText(source);
					iv_currentnetworktype.setImageResource(R.drawable.type_ethernet);
					break;
				}
			}

			//判断语言环境
			switch (App.LocaleCode) {
			case "zh_CN"://中文
				//请求后台获取微信图标
				new WeChatJsonAsyncTask().execute(ScanInfo.host + "api/getWeChatServiceIcon.json?");
				break;
			default:
				// Other locales show the static QR layout instead of fetching an icon.
				en_rl_qr_code_parent_layout.setVisibility(View.VISIBLE);
				rl_network.setVisibility(View.VISIBLE);
				bt_setting_network.setVisibility(View.GONE);
				break;
			}
		} else {
			//WiFi网络未开启
			rl_network.setVisibility(View.GONE);
			bt_setting_network.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (null != auto_product_view_pager) {
			// Paired with onPause so the pager only scrolls while the screen is in front.
			auto_product_view_pager.startAutoScroll();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if (null != auto_product_view_pager) {
			auto_product_view_pager.stopAutoScroll();
		}
	}

	@Override
	protected void onDestroy() {		
		super.onDestroy();
		// Stops the services onCreate started, using the same platform check for the state
		// service.
		App.appContext.stopService(new Intent(this, DownLoadService.class));
		App.appContext.stopService(new Intent(this, SocketService.class));
		/**
		 * 小米商店守护服务，跟MainActivity关联起来
		 */
		if (null != tvInfo) {
			String store = tvInfo.getTvPlatform();
			if (null != store && store.equals("XiaoMi App Store")) {
				App.appContext.stopService(new Intent(this, AppStateService.class));//关闭小米商店服务
			}
		}
		KLog.d(TAG, "退出程序");
		// Cancels the WiFi timer. Removing all mHandler callbacks then ends the banner rotation
		// and drops any pending REFRESHWIFI message.
		stopTimerTask();
		mHandler.removeCallbacksAndMessages(null);
		MobclickAgent.onEvent(context, "Main_KeyEvent_Back");

		LiDMR.getInstance(App.appContext).unbind();// 解绑DLNA DMR、投放
		// Killing the process also ends any service or thread still running in it.
		android.os.Process.killProcess(android.os.Process.myPid());
	    System.exit(0);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.bt_setting_network:// 设置网络
			// 启动无线相关设置界面的Intent(ACTION_WIRELESS_SETTINGS)
			intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
			// If no activity handles the wireless settings action, a toast is shown instead of
			// starting it.
			if (isIntentAvailable(context, intent)) {
				context.startActivity(intent);
			} else {
				CustomToast.showToast(context,
						R.string.text_unable_to_open_the_network_settings);
			}
			break;
		// The icon and its label both open the help guide.
		case R.id.iv_help:// 指导
		case R.id.tv_help:// 指导
			MobclickAgent.onEvent(context, "Screen_Help");
			startActivity(new Intent(this,HelpGuideActivity.class));
			overridePendingTransition(R.anim.alpha_action_enter, 0);
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		//遥控器Home键
		case KeyEvent.KEYCODE_HOME:
			// HOME is logged and consumed; returning true keeps it from reaching the default
			// handling.
			MobclickAgent.onEvent(context, "Main_KeyEvent_Home");
			return true;
		case KeyEvent.KEYCODE_BACK:// 返回键
			//判断语言环境
			switch (App.LocaleCode) {
			case "zh_CN"://中文
				showExitPrompt();
				break;
			default:
				// 两秒内再按一次退出
				if (System.currentTimeMillis() - downTime > 2000) {
					KLog.d(TAG, "onKeyDown...再按一次退出程序");
					downTime = System.currentTimeMillis();
					CustomToast.showToast(context, R.string.pressed_again_to_exit_the_program);
				} else {
					finish();
				}
				break;
			}
			return true;
		case KeyEvent.KEYCODE_DPAD_UP:// 方向键(上)
			// Only focus 3 moves back to the centre pager. Every UP press returns true, so it is
			// consumed even when focus does not move.
			switch (currentFocus) {
			case 3:
				if (null != mViewPager2) {
					mViewPager2.requestFocus();
					currentFocus = 2;
					return true;
				}
				break;
			}
			return true;
		case KeyEvent.KEYCODE_DPAD_LEFT:// 方向键(左)
			// Moves from help to the settings button only while that button is visible, and clears
			// the help label's highlight.
			switch (currentFocus) {
			case 4:
				KLog.i(TAG, "iv_help>>>遥控器左键");
				if (bt_setting_network.isShown()) {
					bt_setting_network.requestFocus();
					tv_help.setSelected(false);
					currentFocus = 5;
					return true;
				}
				break;
			}
			return true;
		case KeyEvent.KEYCODE_DPAD_RIGHT:// 方向键(右)
			// Returns from the settings button to help and restores the label highlight.
			switch (currentFocus) {
			case 5:
				KLog.i(TAG, "bt_setting_network>>>遥控器右键");
				if (null != iv_help) {
					iv_help.requestFocus();
					tv_help.setSelected(true);
					currentFocus = 4;
					return true;
				}
				break;
			}
			return true;
		case KeyEvent.KEYCODE_MENU:// 菜单键
			// A press more than 2 s after menuTime opens a new window with count 0. menuTime is
			// not updated inside the window, so eight more presses within 2 s of that first one
			// reach 8 and start FloatService.
			if (System.currentTimeMillis() - menuTime > 2000) {
				KLog.d(TAG, "onKeyDown...按菜单键次数:" + menuCount);
				menuTime = System.currentTimeMillis();
				menuCount = 0;
			} else {
				menuCount++;
				if (menuCount >= 8) {
					// 启动FloatService,MainActivity是宿主
					Intent intent = new Intent(this, FloatService.class);
					startService(intent);
					menuCount = 0;
				}
			}
			return true;
		default:
			break;
		}
		// Keys not handled above return false without calling the superclass.
		return false;
	}

	/**
	 * @param context
	 *            应用上下文环境
	 * @param className
	 *            正在运行的服务的完整类名
	 * @return true 指定的服务正在运行，否则返回false
	 */
	public static boolean isServiceRunning(Context context, String className) {
		boolean isRunning = false;
		// Scans the full running-service list and compares full class names. The scan continues
		// past a match, but the result is the same.
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> servicesList = activityManager
				.getRunningServices(Integer.MAX_VALUE);
		Iterator<ActivityManager.RunningServiceInfo> serviceIterator = servicesList
				.iterator();
		while (serviceIterator.hasNext()) {
			ActivityManager.RunningServiceInfo si = serviceIterator.next();
			if (className.equals(si.service.getClassName())) {
				isRunning = true;
			}
		}
		return isRunning;
	}

	/**
	 * @param context
	 *            应用上下文环境
	 * @param className
	 *            正在运行的服务的完整类名
	 * @return true 成功停止指定的服务，否则返回false
	 */
	public static boolean stopRunningService(Context context, String className) {
		Intent intent_service = null;
		boolean ret = false;
		try {
			// If the class cannot be loaded, intent_service stays null and the method returns
			// false.
			intent_service = new Intent(context, Class.forName(className));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (intent_service != null) {
			// stopService returns true only if a matching service was running and was asked to
			// stop.
			ret = context.stopService(intent_service);
		}
		return ret;
	}

	/**
	 * 退出弹出框
	 */
	public void showExitPrompt() {
		CustomExitDialog dialog;
		// The dialog uses a custom style and layout; its buttons are handled inside
		// CustomExitDialog.
		dialog = new CustomExitDialog(this, R.style.ExitdialogStyle,
				R.layout.dialog_customexit);
		dialog.show();
	}
	
	protected void startTimerTask() {
		/**
		 * if判断下：一旦start()后就不能再次start()，否则报错IllegalStateException
		 */
		if (!timerStart) {
			if (null == timer) {
				timer = new Timer("更新WiFi信息强度");
			}
			if (null == refreshWiFiTask) {
				// The task runs on the timer thread, so it only sends a message; the icon is
				// changed in handleMessage on the main thread. It does nothing unless the active
				// network is WiFi.
				refreshWiFiTask = new TimerTask() {					
					@Override
					public void run() {
						switch (AppGlobalData.activeNetworkInfoType) {
							case ConnectivityManager.TYPE_WIFI:
								mHandler.sendEmptyMessage(REFRESHWIFI);
								break;
						}
					}					
				};
			}
			if (null != timer) {
				// First run after 1000 ms, then every 3000 ms.
				timer.scheduleAtFixedRate(refreshWiFiTask, 1000, 3000);
				timerStart = true;
			}
		}
	}

	protected boolean timerStart = false;
	protected void stopTimerTask() {
		/**
		 * if判断下：一旦cancel()后就不能再次start()，否则报错IllegalStateException
		 */
		if (timerStart) {
			if (null != timer) {
				// A cancelled Timer cannot be scheduled again, so both fields are nulled and the
				// next startTimerTask builds new ones.
				timer.cancel();
				timer = null;
			}
			if (null != refreshWiFiTask) {
				refreshWiFiTask.cancel();
				refreshWiFiTask = null;
			}	
			timerStart = false;	
		}
	}

	private final static int REFRESHWIFI = 1001;
	
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESHWIFI:
				setWifiLevel();
				break;
			default:
				break;
			}
		}
	};

	int wifiLevel = 0;
	private void setWifiLevel(){
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);//WIFI_SERVICE
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();//获取当前的wifi连接信息
		//热点读取信号，在未连接的时候报错 getBSSID() is null
		if (null != wifiInfo) {
			if ((null != wifiInfo.getBSSID())) {
				 wifiInfo.getSSID();
				// Maps RSSI to levels 0 to 4. For example, -55 dBm or stronger gives 4 (the max
				// icon) and -100 dBm or weaker gives 0.
				int signalLevel = WifiManager.calculateSignalLevel(wifiInfo.getRssi(),5);//获取信号强度
				int speed = wifiInfo.getLinkSpeed();  
				String units = WifiInfo.LINK_SPEED_UNITS;//获取连接速度的单位。
				switch (signalLevel) {
				case 0:
					iv_currentnetworktype.setImageResource(R.drawable.type_wifi_level_min);
					break;
				case 1:
					iv_currentnetworktype.setImageResource(R.drawable.type_wifi_level_1);
					break;
				case 2:
					iv_currentnetworktype.setImageResource(R.drawable.type_wifi_level_2);
					break;
				case 3:
					iv_currentnetworktype.setImageResource(R.drawable.type_wifi_level_3);
					break;
				case 4:
					iv_currentnetworktype.setImageResource(R.drawable.type_wifi_level_max);
					break;
				}			
				KLog.i(TAG, "wifi_level:"+signalLevel+"_speed:"+speed+"_units:"+units);
			}
		}
	}
	
	/**
	 * 请求微信后台获取微信图标
	 */
	public class WeChatJsonAsyncTask extends
			AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			rl_network.setVisibility(View.VISIBLE);
			bt_setting_network.setVisibility(View.GONE);
		}
		@Override
		protected String doInBackground(String... params) {
			KLog.d(TAG, "doInBackground called start");
			// params[0]为请求地址
			RequestParams requestParams = new RequestParams(params[0]);
			// The name parameter is always sent; app_version is added only when tvInfo is
			// available.
			if (null != tvInfo) {
				requestParams.addQueryStringParameter("wechat_service_name", "极速投屏");//设置请求参数
				requestParams.addQueryStringParameter("app_version", tvInfo.getCurrentVersionName());//设置请求参数
			}else {
				requestParams.addQueryStringParameter("wechat_service_name", "极速投屏");//设置请求参数
			}
			x.http().get(requestParams, new CommonCallback<String>() {//异步请求
		    	@Override
				public void onSuccess(String result) {
					Gson gson=new Gson();									
					Type type = new TypeToken<WeChatBean>() {}.getType();//使用内部类，创建Type对象
					// The JSON body is parsed into a WeChatBean, and its icon URL is loaded into
					// iv_erweima with imageOptions.
					WeChatBean weChatBean=gson.fromJson(result, type);
					KLog.d("WeChatBean", "WeChatBean = "+result);			    	
			    	x.image().bind(iv_erweima, weChatBean.getWechatServiceIconUrl(), imageOptions);//调用加载图片函数网络图片
				}
				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					// Any request error shows a network-unavailable toast; the existing icon is
					// left as it is.
					CustomToast.showToast(context, R.string.tip_not_available_network);
				}
				@Override
				public void onCancelled(CancelledException cex) {
				}
				@Override
				public void onFinished() {
					
				}	
			});
			KLog.d(TAG, "doInBackground called end"); 
			return null;
		}
		@Override
		protected void onProgressUpdate(Integer... progresses) {
		}
		@Override
		protected void onPostExecute(String result) {
		}
		@Override
		protected void onCancelled(String result) {
		}
		@Override
		protected void onCancelled() {
		}
	}

}
