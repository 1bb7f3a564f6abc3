/*
 * Runs the full-screen AirPlay mirroring screen: it shows a VideoSurfaceView, hands its surface to
 * the RaopServer singleton, and resizes the view to the sender's aspect ratio when a
 * VideoSizeEvent arrives. onCreate reads the sender's address from the intent, starts a ping
 * thread and a watchdog thread on one executor, and reports a cast-start record. onDestroy stops
 * those threads, tells RaopServer to leave mirroring unless that already happened, and reports a
 * cast-end record with the same cast id. The screen closes when ping reports the host unreachable,
 * when ping output stalls for over ten seconds, on the Home key, on an AlacIsPlayEvent, from the
 * exit dialog, or whenever the activity stops. D-pad up and down are relayed to the sender as UDP
 * datagrams.
 */
package com.apps.airplay.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.apps.airplay.R;
import com.apps.airplay.RaopServer;
import com.apps.airplay.api.BuryingPointService;
import com.apps.airplay.api.NetWorkManager;
import com.apps.airplay.eventbus.AlacIsPlayEvent;
import com.apps.airplay.eventbus.VideoSizeEvent;
import com.apps.airplay.player.VideoSurfaceView;
import com.apps.airplay.request.ExitCastRequest;
import com.apps.airplay.request.StartCastRequest;
import com.apps.airplay.response.BaseResponse;
import com.apps.airplay.utils.CustomDialog;
import com.apps.airplay.utils.DeviceIdUtil;
import com.apps.airplay.utils.FormatUtils;
import com.apps.airplay.utils.MD5Util;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AirplayMirrorActivity extends Activity implements SurfaceHolder.Callback {
	protected static String mPageName = AirplayMirrorActivity.class.getSimpleName();
	
	public static  String TAG = "AirplayMirrorActivity";

	private VideoSurfaceView mVideoView = null;

	private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
	/**
	 * Set together with isFromPhone when the Home key ends the session, so the receiver's path can
	 * be told apart from other finishes.
	 */
	private boolean isFromHomeKey = false;

	/**
	 * Listens for ACTION_CLOSE_SYSTEM_DIALOGS; registered in onCreate and unregistered in
	 * onDestroy, so it lives exactly as long as the activity.
	 */
	private BroadcastReceiver mHomeWatcherReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equalsIgnoreCase(action)) {
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				// Only the "homekey" reason ends mirroring; other reasons for closing system
				// dialogs are ignored.
				if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
					Log.e(TAG, "AirPlayMirrorActivity Receiver HomeKey");
					EventBus.getDefault().unregister(AirplayMirrorActivity.this);
					RaopServer.getInstance().exitMirrorPlay();
					// Marks the mirror as already exited so onDestroy does not call exitMirrorPlay
					// a second time.
					isFromPhone = true;
					isFromHomeKey = true;
					finish();
				} 
			}
		}
	};
	/**
	 * Created in onCreate and shared by the ping, watchdog and key-relay tasks; shutdownNow in
	 * onDestroy interrupts whatever is still running.
	 */
	private ExecutorService mExecutorService = null;
	/**
	 * Raw address bytes of the sender, taken from the launching intent; used both as the ping
	 * target and as the UDP destination.
	 */
	byte[] remote_ip_byte_array;
	/**
	 * Limited broadcast address used only when the direct UDP send to the sender fails.
	 */
	private static final String HOST = "255.255.255.255";
	private static final int PORT = 10086;
	private Process pro;
	private String sendMsg;
	/**
	 * True when the session was ended from the sender side or by the Home key, where RaopServer
	 * has already been told to exit.
	 */
	private boolean isFromPhone;
	public static final String TYPE_RT2851 = "rt51";
	public static final String TYPE_RT2841 = "rt41";
	public static final String TYPE_RT2851M = "Sniper";
	public static final String TYPE_RT2851M_SCBC = "rt2851m";
	public static final String TYPE_RT2841A = "rt2841a";
	protected static String platKind="";
	public static String MEETING_MODE_BAR_ACTION = "android.intent.meeting.menu.action.show";

	/**
	 * Prebuilt intent for the meeting-mode menu bar; onKeyDown rebuilds it if it is ever null.
	 */
	private Intent intent;
	/**
	 * Read once in onCreate from the "isMeetingMode" preference; later changes to that preference
	 * do not reach this screen.
	 */
	private boolean isInMeetingMode;

	private SharedPreferences mSharedPreferences;

	/**
	 * 获取屏幕高度
	 *
	 */
	private int getScreenHeight(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		return metrics.heightPixels;
	}

	/**
	 * 获取屏幕宽度
	 *
	 */
	private int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}

	private static boolean isAppForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = activityManager
				.getRunningAppProcesses();
		if (null == runningAppProcessInfoList) {
			Log.d(TAG, "runningAppProcessInfoList is null!");
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcessInfoList) {
			if (processInfo.processName.equals(context.getPackageName())
					&& processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}

		return false;
	}
	private Boolean is_SCBC_ANDROID_TV() 
	{
		platKind=android.os.Build.BOARD.trim();

		Log.d(TAG,"Build.BOARD="+platKind);
		if("rt41".equals(platKind)||"rt51".equals(platKind)||"rt2851m".equals(platKind)||"rt2841a".equals(platKind))
		{	
			return true;
		}else{
			return true;
		}
	}

	/**
	 * Synchronized so two quick Back presses cannot leave two dialogs open: any dialog already
	 * showing is dismissed and dropped before a new one is built.
	 */
	public synchronized void showExitDialog() {
		if (null != dialog && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;

		// Confirming the dialog only finishes the activity; the actual teardown happens in
		// onDestroy.
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setPositiveButton((dialog, which) -> {
			dialog.dismiss();
			AirplayMirrorActivity.this.dialog = null;
			finish();
		});
		builder.setTitle(context.getString(R.string.dialog_exit_mirror));

		dialog = builder.create();
		builder.requestFocus();
		dialog.show();
	}

	Context context;
	int count = 0;
	/**
	 * Timestamp of the last ping output line; the watchdog compares the current time against it,
	 * so it starts at construction time to give ping ten seconds to produce output.
	 */
	long old_millis = new Date().getTime();
	/**
	 * Static dotted-string form of the sender address, filled in onCreate before the ping thread
	 * starts.
	 */
	private static String pingIp="";
	/**
	 * Loop flag for the ping reader; set by heartBeat and cleared in onDestroy.
	 */
	private boolean isRunning = false;

	private CustomDialog dialog;
	/**
	 * Reads a continuous ping to the sender line by line; each line read counts as a sign of life
	 * by refreshing old_millis.
	 */
	private class heartBeatPingService implements Runnable{
		public void run(){
			try {
				// Without a count option the ping runs until destroyed, so the process must be
				// destroyed to end it.
				pro = Runtime.getRuntime().exec(("ping " + pingIp));

				BufferedReader buf = new BufferedReader(new InputStreamReader(pro.getInputStream()));
				String line;
				// readLine blocks, so the loop stops either when isRunning is cleared and the next
				// line arrives, when the stream ends, or when the process is destroyed and the
				// read returns null.
				while(isRunning) {
					if(((line = buf.readLine()) != null))
					{
						if (line.toString().contains("Destination Host Unreachable")) {
							Log.e(TAG, "zippo Ping  Destination Host Unreachable");
							finish();
							return;
						}
					}else{
						break;
					}

					// Refreshing after any line, not only replies, keeps the watchdog satisfied as
					// long as ping keeps printing.
					old_millis = new Date().getTime();
				}
				// Also ends a ping started after onDestroy, and closes its output.
				pro.destroy();
				Log.e(TAG, "zippo Ping  complete!!!");
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Starts as "Yes" so the first start report on this instance stores its cast id for the
	 * matching exit report.
	 */
	String isFirstCastStr = "Yes";
	String CastIdStr = "";
	/**
	 * Watchdog that ticks once per second and finishes the activity once more than ten seconds
	 * pass without ping output; for example, if the last line was at t=0 ms, the check at t=11000
	 * ms sees 11000 > 10000 and finishes.
	 */
	private class heartBeatService  implements Runnable {
		public void run(){
			while (true) {
				if(  ((new Date().getTime())-old_millis) > 10000 ) {
					finish();
				}

				try {
					Thread.sleep(1000);
					// count approximates seconds since the screen opened; onKeyDown uses it to
					// ignore Back during roughly the first four seconds.
					count++;
				} catch (InterruptedException e) {
					// onDestroy ends the watch.
					return;
				}
			}
		}
	}

	/**
	 * isRunning must be set before the ping task starts, otherwise its loop would exit at once.
	 */
	public void heartBeat(){
		isRunning = true;
		mExecutorService.execute(new heartBeatPingService());
		mExecutorService.execute(new heartBeatService());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "zippo onCreate");
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mVideoView = new VideoSurfaceView(this);
		setContentView(mVideoView);
		// Clears RaopServer's closed state so mirroring can proceed for this new screen.
		RaopServer.getInstance().setClosed(false);
		// NetWorkManager is initialized before the start report is built, since that report
		// fetches its service from it.
		NetWorkManager.getInstance().init();
		sendSatrtAirPlayData();

		getSystemService(Context.NSD_SERVICE);
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		isInMeetingMode = mSharedPreferences.getBoolean("isMeetingMode", false);
		SharedPreferences.Editor edit = mSharedPreferences.edit();
		// Records in shared preferences that the mirroring screen was opened, for readers of the
		// "isFromAirPlayMirrorActivity" key.
		edit.putBoolean("isFromAirPlayMirrorActivity", true);
		edit.apply();

		intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(MEETING_MODE_BAR_ACTION);

		registerHomeKeyReciver(this);
		context = this;
		remote_ip_byte_array = getIntent().getByteArrayExtra("remote_ip_byte_array");
		// The executor must exist before heartBeat is called below, since heartBeat submits both
		// threads to it.
		mExecutorService = Executors.newCachedThreadPool();
		Log.e(TAG, "zippo onCreate complete");
		try {

			// getByAddress throws UnknownHostException for a byte array of illegal length; then no
			// heartbeat is started and the screen stays open without the ping watchdog.
			pingIp = InetAddress.getByAddress(remote_ip_byte_array).getHostAddress();
			Log.e(TAG, "zippo onCreate complete pingIp="+pingIp);
			heartBeat();
		} catch (UnknownHostException e2) {
			e2.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		Log.e(TAG, "AirPlayMirrorActivity onDestroy!!!!");
		Log.e(TAG, "AirPlayMirrorActivity isFromPhone:"+isFromPhone);
		// When the sender or the Home key already ended mirroring, exitMirrorPlay was called there
		// and is skipped here.
		if(!isFromPhone){
			RaopServer.getInstance().exitMirrorPlay();
		}
		isRunning = false;
		// Ends this screen's ping and heartbeat threads.
		if (pro != null) pro.destroy();
		mExecutorService.shutdownNow();
		unregisterHomeKeyReciver(this);
		sendExitAirPlayData();
		super.onDestroy();
	}

	/**
	 * Runs the UDP send on an executor thread because network I/O is not allowed on the main
	 * thread.
	 */
	public void connect() {
		mExecutorService.execute(new connectService());
	}

	private class connectService implements Runnable {
		public void run() {
			// Reads the shared sendMsg field when the task runs, so a fast second key press can
			// change the message before an earlier task sends it.
			sendBroadcast(sendMsg);
		}
	}

	/**
	 * Fits the video inside the screen while keeping its aspect ratio: first it tries full screen
	 * height, and if the resulting width overflows the screen it uses full width instead.
	 */
	public void onEventMainThread(VideoSizeEvent event){
		if(event == null)
			return;
		
		float videoWidth = event.getWidth();
		float videoHeight = event.getHeight();
		// Example: a 2560x1080 video gives p of about 2.37; on a 1920x1080 screen the full-height
		// width is 2560, wider than 1920, so the height becomes 1920 / 2.37, about 810, with full
		// width.
		float p = videoWidth/ videoHeight;
		int screenHeight = getScreenHeight(this);
		int surfaceViewWidth = (int) (p * screenHeight);
		Log.e(TAG, "-=-=-> onEventMainThread: screenHeight="+screenHeight+"    surfaceViewWidth="+surfaceViewWidth);
		FrameLayout.LayoutParams lp;
		// With a 1024x768 video on the same screen, p is 1.33 and the full-height width of 1440
		// fits, so the else branch keeps full height and a 1440-wide view centered horizontally.
		if (surfaceViewWidth > getScreenWidth(this)) {
			int surfaceViewHeight = (int) (getScreenWidth(this) / p);
			int screenWidth = getScreenWidth(this);
			Log.e(TAG, "when videoWidth>screenWidth");
			Log.e(TAG, "-=-=-> onEventMainThread : surfaceViewHeight111="+surfaceViewHeight+"    screenWidth111="+screenWidth);
			lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, surfaceViewHeight);
		} else {
			lp = new FrameLayout.LayoutParams(surfaceViewWidth, FrameLayout.LayoutParams.MATCH_PARENT);
		}
		
		lp.gravity = Gravity.CENTER;
		lp.leftMargin = 0;
		lp.topMargin = 0;
		mVideoView.setLayoutParams(lp);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back is always consumed; the exit dialog only appears after the watchdog has
				// ticked more than three times, about four seconds after start.
				if(count > 3){
					showExitDialog();
				}else{
					Log.e(TAG, "count < 3S");
				}
				return true;
			case KeyEvent.KEYCODE_DPAD_CENTER:
				// D-pad center opens the meeting-mode menu bar by broadcast only in meeting mode;
				// otherwise the key is swallowed.
				if(isInMeetingMode){
					if(null == intent){
						intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setAction(MEETING_MODE_BAR_ACTION);
					}
					super.sendBroadcast(intent);
				}
				return true;
			// Up and down are relayed to the sender as plain "up" and "down" text over UDP.
			case KeyEvent.KEYCODE_DPAD_UP:
				sendMsg = "up";
				connect();
				return true;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				sendMsg = "down";
				connect();
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void sendBroadcast(String dataString) {

		try {
			Log.e(TAG,"Send socket msg："+dataString);
			DatagramSocket socket = new DatagramSocket();
			byte[] sendBuff = dataString.getBytes();
			// Each send uses a fresh socket bound to an ephemeral local port and closes it
			// immediately; no reply is read.
			socket.send(new DatagramPacket(sendBuff, sendBuff.length, InetAddress.getByAddress(remote_ip_byte_array),PORT));
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println(e.toString());
			// A failure of the broadcast retry is only logged, so a lost key press is silently
			// dropped.
			try {
				Log.e(TAG, "Send socket_all msg："+dataString);
				DatagramSocket socket = new DatagramSocket();
				byte[] sendBuff = dataString.getBytes();
				socket.send(new DatagramPacket(sendBuff, sendBuff.length, InetAddress.getByName(HOST),PORT));
				socket.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		Log.e(TAG, "AirPlayMirrorActivity onPause!!!!");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	

	@Override
	protected void onStart() {
		super.onStart();

		// EventBus delivers VideoSizeEvent and AlacIsPlayEvent only while the activity is started;
		// the onEventMainThread methods run on the main thread, which allows them to change layout
		// and finish.
		EventBus.getDefault().register(this);

	}

	@Override
	protected void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
		Log.e(TAG, "AirPlayMirrorActivity onStop!!!!");
		// Finishing on every stop means leaving this screen by any route ends the mirroring
		// session through onDestroy.
		finish();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceholder) {
		// RaopServer needs this holder to render decoded video into the view.
		RaopServer.getInstance().setSurfaceView(surfaceholder);
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		// Losing the surface tells RaopServer the user tore down the session.
		RaopServer.getInstance().onRecvTeardownDataByUser();
	}

	public void onEventMainThread(AlacIsPlayEvent event){
		if(event == null)
			return;
		// An AlacIsPlayEvent means the sender switched away from mirroring, so onDestroy must not
		// call exitMirrorPlay again.
		isFromPhone = true;
		Log.e(TAG, "AirplayMirrorActivity onEventMainThread exitActivity!!!");
		finish();
	}

	private void registerHomeKeyReciver(Context cx) {
		// ACTION_CLOSE_SYSTEM_DIALOGS is broadcast by the system with a reason extra, which the
		// receiver checks for the Home key.
		IntentFilter localIntentFilter = new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		cx.registerReceiver(mHomeWatcherReceiver, localIntentFilter);
	}

	private void unregisterHomeKeyReciver(Context context) {
		context.unregisterReceiver(mHomeWatcherReceiver);
	}

	/**
	 * Builds a cast-end record and posts it on an IO thread; the response is only logged, and
	 * errors are dropped after disposing the subscription.
	 */
	private void sendExitAirPlayData() {
		Log.d(TAG, "sendExitMusicData()");
		BuryingPointService castEventService = NetWorkManager.getBuryingPointRequest();
		ExitCastRequest request = new ExitCastRequest();
		request.setUid(DeviceIdUtil.getDeviceId(this));
		request.setEndTime(FormatUtils.getCurrentDateTime());
		request.setAppVersion(DeviceIdUtil.getVersionName(this));
		request.setManufacture(android.os.Build.MANUFACTURER);
		request.setModel(android.os.Build.MODEL);
		if(is_SCBC_ANDROID_TV())
		{
			request.setOs("Android TV");
		}else{
			request.setOs("Android AOSP");
		}
		// Uses the id saved by the start report so the server can pair start and end of the same
		// session; it stays empty if no start report was made.
		request.setCastId(CastIdStr);
		request.setTimeKey(String.valueOf(new Date().getTime()));
		castEventService.exitCast(request)
				.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<BaseResponse>() {

					private Disposable mDisposable;

					@Override
					public void onError(Throwable throwable) {
						if (mDisposable != null) {
							mDisposable.dispose();
							mDisposable = null;
						}
					}

					@Override
					public void onSubscribe(Disposable disposable) {
						mDisposable = disposable;
					}

					@Override
					public void onNext(BaseResponse result) {
						Log.e("BuryingPointService ", "sendExitAirPlayData onNext"+result.toString());
						if (mDisposable != null) {
							mDisposable.dispose();
							mDisposable = null;
						}
					}

					@Override
					public void onComplete() {

					}
				});
	}

	/**
	 * Builds and posts the cast-start record on an IO thread, then keeps its cast id for the later
	 * exit report; called once from onCreate.
	 */
	private void sendSatrtAirPlayData() {
		BuryingPointService castEventService = NetWorkManager.getBuryingPointRequest();
		StartCastRequest request = new StartCastRequest();
		request.setUid(DeviceIdUtil.getDeviceId(this));
		request.setSystemVersion(android.os.Build.VERSION.RELEASE);
		request.setStartTime(FormatUtils.getCurrentDateTime());
		request.setAppVersion(DeviceIdUtil.getVersionName(this));
		request.setManufacture(android.os.Build.MANUFACTURER);
		request.setModel(android.os.Build.MODEL);
		if(is_SCBC_ANDROID_TV())
		{
			request.setOs("Android TV");
		}else{
			request.setOs("Android AOSP");
		}
		request.setFirstCast(DeviceIdUtil.getFirstCastString(getApplicationContext()));
		request.setFuntionId("airplay");
		request.setMediaFormat("");
		request.setCodeRate(0);
		request.setMediaFileSize("-1");
		request.setMediaFileResolution("0*0");
		request.setMediaDuration(0);
		// The cast id is an MD5 digest of the device id joined with the current time in
		// milliseconds, so each session gets its own id.
		String castId = MD5Util.getStringMD5(DeviceIdUtil.getDeviceId(this) + String.valueOf(new Date().getTime()));
		request.setCastId(castId);
		request.setTimeKey(String.valueOf(new Date().getTime()));
		castEventService.startCast(request)
				.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<BaseResponse>() {

					private Disposable mDisposable;

					// Errors only dispose the subscription; the start record is not retried and
					// the cast id is still kept below.
					@Override
					public void onError(Throwable throwable) {
						if (mDisposable != null) {
							mDisposable.dispose();
							mDisposable = null;
						}
					}

					@Override
					public void onSubscribe(Disposable disposable) {
						mDisposable = disposable;
					}

					@Override
					public void onNext(BaseResponse result) {
						Log.e("BuryingPointService ", "sendSatrtAirPlayerData onNext"+result.toString());
						if (mDisposable != null) {
							mDisposable.dispose();
							mDisposable = null;
						}
					}

					@Override
					public void onComplete() {

					}
				});
		// Runs right after subscribing, without waiting for the response, so CastIdStr is set even
		// if the request later fails.
		if(isFirstCastStr.equals("Yes")){
			isFirstCastStr ="No";
			CastIdStr = castId;
		}
	}

}
