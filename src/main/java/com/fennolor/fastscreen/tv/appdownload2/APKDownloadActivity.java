/*
 * Starts a download of the first AppInfo entry in list through DownloadManagerHelper, then polls
 * that download every two seconds on one background thread and moves progressBar to the reported
 * percentage. onCreate binds the views before initData. initData starts DownLoadService and fills
 * the ListView with every download the helper already knows. Tapping a row removes that download
 * from the helper and from the list. onNewIntent reads the intent extras, appends another entry
 * and calls downloadTask(0), so each new intent adds one more repeating poll on the same executor.
 * onDestroy stops every poll at once.
 */
package com.fennolor.fastscreen.tv.appdownload2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.fennolor.fastscreen.tv.R;
import com.fennolor.fastscreen.tv.activity.App;
import com.fennolor.fastscreen.tv.appdownload.CollectionUtils;
import com.fennolor.fastscreen.tv.socket.AppInfo;
import com.fennolor.fastscreen.tv.socket.TaskState;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class APKDownloadActivity extends Activity {

	/**
	 * Intent extras read by getIntentData; here they are only logged, and they stay null until
	 * onNewIntent runs.
	 */
	String type;
	String name;
	String playURI;
	String source;

	private Button button;
	private ListView listview;
	private TextView tvapk1;
	private ProgressBar progressBar;

	protected static final String APKDOWNLOADFOLDER = "ApkDownLoad";
	protected static final String DOWNLOAD = "\u4e0b\u8f7d";
	protected static final String DOWNLOADCOMPLETE = "\u4e0b\u8f7d\u5b8c\u6210";
	protected static final String PAUSE = "\u6682\u505c";
	protected static final String GOON = "\u7ee7\u7eed";

	private SimpleAdapter adapter;
	private List<Map<String, String>> data;

	protected List<String> nameList = new ArrayList<String>();
	protected List<String> apkDownLoadUrl = new ArrayList<String>();
	/**
	 * Entries that downloadTask looks up by index; initData and onNewIntent each append one before
	 * asking for index 0.
	 */
	protected ArrayList<AppInfo> list = new ArrayList<AppInfo>();
	// One polling thread for every task of this screen, ended with the screen.
	private final ScheduledExecutorService ses = Executors.newSingleThreadScheduledExecutor();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apkdownload);
		// initUI must run first, because initData writes to tvapk1 and the ListView and
		// downloadTask changes button and progressBar, all of which are null until found.
		initUI();
		initData();
	}

	private void initUI() {
		button = (Button) findViewById(R.id.bt_apk1);
		listview = (ListView) findViewById(R.id.listview);
		tvapk1 = (TextView) findViewById(R.id.tv_apk1);
		progressBar = (ProgressBar) findViewById(R.id.progressbar_apk1);
	}

	@Override
	protected void onDestroy() {
		// shutdownNow cancels every repeating poll, so none keeps querying or updating views after
		// the screen is gone.
		ses.shutdownNow();
		super.onDestroy();
	}

	private void getIntentData(Intent intent) {
		type = intent.getStringExtra("type");
		name = intent.getStringExtra("name");
		playURI = intent.getStringExtra("playURI");
		source = intent.getStringExtra("source");
		KLog.d(APKDownloadActivity.class.getSimpleName(), "type = " + type);
		KLog.d(APKDownloadActivity.class.getSimpleName(), "name = " + name);
		KLog.d(APKDownloadActivity.class.getSimpleName(), "playURI = " + playURI);
		KLog.d(APKDownloadActivity.class.getSimpleName(), "source = " + source);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		getIntentData(intent);
		AppInfo appInfo = new AppInfo();
		appInfo.name = "墨迹天空";
		appInfo.url = getString(R.string.apk_download_demo_url);
		// downloadTask always takes index 0, the entry added by initData, not the entry appended
		// here.
		list.add(appInfo);
		downloadTask(0);

		KLog.v("onNewIntent", playURI);
		KLog.v("onNewIntent", name);
		KLog.v("onNewIntent", type);
		KLog.v("onNewIntent", source);
		KLog.v("onNewIntent", "onNewIntent finished!");
	}

	public void initData() {
		AppInfo appInfo = new AppInfo();
		appInfo.name = "墨迹天空";
		appInfo.url = getString(R.string.apk_download_demo_url);
		list.add(appInfo);
		// Each pass overwrites the label, so it ends showing the last entry's name.
		for (int i = 0; i < CollectionUtils.size(list); i++) {
			tvapk1.setText(list.get(i).name);
		}
		// Starting the service runs its onCreate, which clears the download folder, and its
		// onStart, which begins the head of ApkDownloadHelper's queue if there is one.
		startService(new Intent(this, DownLoadService.class));
		data = new ArrayList<Map<String, String>>();
		// Each row maps the downid, status and address keys of a download map onto the row
		// layout's three TextViews.
		adapter = new SimpleAdapter(this, data, R.layout.down_load_task_item, new String[] { "downid", "status", "address" },
				new int[] { R.id.downid, R.id.status, R.id.address });

		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The download is removed from the helper first, while the map is still at this
				// position; Long.valueOf throws if downid is missing or not numeric.
				Map<String, String> map = data.get(position);
				DownloadManagerHelper.remove(Long.valueOf(map.get("downid")));
				data.remove(position);
				adapter.notifyDataSetChanged();
			}
		});
		// The helper must be created before getAllDownload and before downloadTask asks it for a
		// new task.
		DownloadManagerHelper.createDownloadManager(this);
		// This local list hides the field of AppInfo entries; only the download maps are copied
		// into data.
		List<Map<String, String>> list = DownloadManagerHelper.getAllDownload();
		data.clear();
		data.addAll(list);
		adapter.notifyDataSetChanged();
		downloadTask(0);
	}

	private void downloadTask(final int i) {
		// Throws if i is past the end of list.
		AppInfo appInfo = list.get(i);
		// The returned AppInfo carries the downloadId that the poll below queries.
		final AppInfo downloadInfo = DownloadManagerHelper.createDownloadApkTask(App.appContext, appInfo, APKDOWNLOADFOLDER);

		button.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		// The first poll runs at once and then every 2 seconds; only shutdownNow in onDestroy
		// stops it.
		ses.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				queryTaskByIdandUpdateView(i, downloadInfo.downloadId);
			}
		}, 0L, 2L, TimeUnit.SECONDS);
	}

	protected void queryTaskByIdandUpdateView(int i, long downloadId) {
		// Called on the ses thread with the id fixed when the task was created.
		TaskState taskState = DownloadManagerHelper.queryTaskById(downloadId);
		progressBar.setProgress(taskState.getPercentPoint());
	}
}
