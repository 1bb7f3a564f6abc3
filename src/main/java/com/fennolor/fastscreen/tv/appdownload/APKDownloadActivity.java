/*
 * Shows a download screen that starts DownLoadService, lists the entries DownloadManagerHelper
 * reports in a ListView, and starts downloading a demo AppInfo. Its state is polled every two
 * seconds to move a progress bar. Tapping a row removes that download and drops the row. A new
 * intent records its extras, appends another demo entry and starts a download for index 0 again.
 * All polling shares one scheduled executor, which onDestroy shuts down.
 */
package com.fennolor.fastscreen.tv.appdownload;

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

	protected static final String GOON = "继续";
	protected static final String PAUSE = "暂停";
	protected static final String DOWNLOAD = "下载";
	protected static final String DOWNLOADCOMPLETE = "下载完成";
	protected static final String APKDOWNLOADFOLDER = "ApkDownLoad";
	private Button button;
	private ListView listview;
	private TextView tvapk1;
	private ProgressBar progressBar;
	private SimpleAdapter adapter;
	private List<Map<String, String>> data;
	protected List<String> nameList = new ArrayList<String>();
	protected List<String> apkDownLoadUrl = new ArrayList<String>();
	/**
	 * Entries that downloadTask indexes into; initData and onNewIntent each append one demo
	 * AppInfo.
	 */
	protected ArrayList<AppInfo> list = new ArrayList<AppInfo>();
	// One polling thread for every task of this screen, ended with the screen.
	private final ScheduledExecutorService ses = Executors
			.newSingleThreadScheduledExecutor();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apkdownload);
		initUI();
		// initData writes to the views looked up by initUI, so initUI must run first.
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
		ses.shutdownNow();
		super.onDestroy();
	}

		@Override
		protected void onNewIntent(Intent intent){
			getIntentData(intent);
			final AppInfo appInfo = new AppInfo();
			appInfo.name = "墨迹天空";
			appInfo.url = getString(R.string.apk_download_demo_url);
			list.add(appInfo);
			downloadTask(0);
			KLog.v("onNewIntent", playURI);
			KLog.v("onNewIntent", name);
			KLog.v("onNewIntent", type);
			KLog.v("onNewIntent", source);
			KLog.v("onNewIntent", "onNewIntent finished!");
		}


	/**
	 * Filled by getIntentData from the latest intent's extras; a missing extra leaves the field
	 * null.
	 */
	String type,name,playURI,source;
	private void getIntentData(Intent intent) {
		type = intent.getStringExtra("type");
		name = intent.getStringExtra("name");
		playURI = intent.getStringExtra("playURI");
		source = intent.getStringExtra("source");
		KLog.d("APKDownloadActivity","type = "+type);
		KLog.d("APKDownloadActivity","name = "+name);
		KLog.d("APKDownloadActivity","playURI = "+playURI);
		KLog.d("APKDownloadActivity","source = "+source);
	}

	public void initData() {
		
		final AppInfo appInfo = new AppInfo();
		appInfo.name = "墨迹天空";
		appInfo.url = getString(R.string.apk_download_demo_url);
		list.add(appInfo);

		// Each pass overwrites the label, so it ends up showing the last entry's name; with the
		// single demo entry that is its name.
		for (int i = 0; i < CollectionUtils.size(list); i++) {
			tvapk1.setText(list.get(i).name);
		}

		// The intent carries no "AppInfo" extra, so the service's onStart schedules nothing;
		// starting it runs its onCreate check of finished downloads.
		Intent intent = new Intent(this, DownLoadService.class);
		startService(intent);

		data = new ArrayList<Map<String, String>>();
		adapter = new SimpleAdapter(this, data,
				R.layout.down_load_task_item,
				new String[] { "downid", "status", "address" }, new int[] {
						R.id.downid, R.id.status, R.id.address });
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's "downid" string is parsed to a long to remove the download, and the
				// row is dropped from data before the adapter is told, so positions stay in step.
				Map<String, String> map = data.get(position);
				DownloadManagerHelper.remove(Long.valueOf(map.get("downid")));
				data.remove(position);
				adapter.notifyDataSetChanged();
			}
		});
		DownloadManagerHelper.createDownloadManager(APKDownloadActivity.this);
		// This local list shadows the field; downloadTask(0) below still reads the field list of
		// AppInfo.
		List<Map<String, String>> list = DownloadManagerHelper.getAllDownload();
		data.clear();
		data.addAll(list);
		adapter.notifyDataSetChanged();
		downloadTask(0);

	}

	/**
	 * i indexes list, so 0 is the first demo entry. The AppInfo returned by createDownloadApkTask
	 * supplies the downloadId to poll. The button is hidden and the bar shown for the whole
	 * download.
	 */
	private void downloadTask(final int i) {
		final AppInfo appInfo = list.get(i);
		final AppInfo downloadInfo = DownloadManagerHelper.createDownloadApkTask(App.appContext, appInfo, APKDOWNLOADFOLDER);
		button.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		
		// First query runs at once, then every 2 seconds. Nothing here cancels it; only
		// shutdownNow in onDestroy ends it, and each call adds another periodic task on the same
		// thread.
		ses.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				queryTaskByIdandUpdateView(i, downloadInfo.downloadId);
			}
		}, 0, 2, TimeUnit.SECONDS);
	}

	protected void queryTaskByIdandUpdateView(int i, long downloadId) {
		final TaskState taskState = DownloadManagerHelper.queryTaskById(downloadId);
		// The bar takes the percentage straight from the queried TaskState.
		progressBar.setProgress(taskState.getPercentPoint());
	}

}
