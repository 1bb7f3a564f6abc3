/*
 * Runs a TCP server on port 23354 that lets a phone client query and control apps on the TV. run()
 * binds the listening socket and hands each accepted connection to a Client on a thread pool. Each
 * Client reads one UTF-8 JSON RequestData per line, dispatches on reqType, and answers with one
 * JSON ResponseData line tagged with the TV platform and brand+model. close() and run() share the
 * closed flag and server under the object lock, so a close before binding stops run() from ever
 * listening, and a close afterwards makes accept() fail and end the loop.
 */
package com.fennolor.fastscreen.tv.socket;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.fennolor.fastscreen.tv.activity.App;
import com.fennolor.fastscreen.tv.appdownload.ApkUtils;
import com.fennolor.fastscreen.tv.appdownload2.ApkFileBean;
import com.fennolor.fastscreen.tv.appdownload2.DownLoadService;
import com.fennolor.fastscreen.tv.entity.TVInfo;
import com.fennolor.fastscreen.tv.globaldata.AppGlobalData;
import com.fennolor.fastscreen.tv.utils.GsonUtils;
import com.fennolor.fastscreen.tv.utils.PackageUtils;
import com.scbc.SLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ServerSocketThread3 implements Runnable {
	// 服务器端口
	private static final int HOST_PORT = 23354;
	// 编码
	private static final String CHARSET = "utf-8";

	// Socket服务
	private ServerSocket server = null;
	/**
	 * Set by close() and checked by run() under the same lock, so a close that comes before
	 * binding keeps the socket from ever opening.
	 */
	private boolean closed;
	/**
	 * Read once when this object is created; every response takes its platform and brand+model
	 * fields from it.
	 */
	protected TVInfo tvInfo = AppGlobalData.getTvInfo();

	@Override
	public void run() {
		SLog.i("ServerSocketThread3", "Socket3服务线程启动!");

		Log.i("ServerSocketThread3", "Socket3服务线程启动!");

		try {
			// 端口监听
			synchronized (this) {
				// Checked under the lock so close() cannot run between this check and the
				// assignment of server; a socket created after close() had already finished would
				// otherwise stay open.
				if (closed) {
					return;
				}
				server = new ServerSocket(HOST_PORT);
			}
			// Every accepted connection gets its own pooled thread; with a bound of
			// Integer.MAX_VALUE the pool size never limits how many clients are served at once.
			ExecutorService service = Executors
					.newFixedThreadPool(Integer.MAX_VALUE);
			Socket socket = null;
			// 循环等待连接
			while (true) {
				SLog.i("ServerSocketThread3", "等待客户端接入信息!");

				// Blocks until a client connects; once close() shuts server this throws an
				// IOException, which leaves the loop through the catch below.
				socket = server.accept();
				// 每接受一个请求，交由一个新到线程处理
				service.execute(new Client(socket));
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			SLog.i("ServerSocketThread3", "e: " + e1.getMessage());
		}
	}

	/**
	 * 关闭服务端，结束监听
	 */
	public synchronized void close() {
		// The flag is set first so a run() that has not yet bound will return; if server already
		// exists, closing it unblocks the pending accept().
		closed = true;
		if (server != null) {
			try {
				server.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 客户端对象
	 */
	private class Client extends Thread implements Runnable {
		// 客户端传来的数据
		private BufferedReader br;
		// 回传给客户端的数据
		private BufferedWriter bw;
		// 客户端对象
		private Socket mSocket;

		/**
		 * The read loop runs only while this is true, so it stays false when stream setup in the
		 * constructor failed and run() then only closes what was opened.
		 */
		private boolean bConnected = false;

		/**
		 * Builds UTF-8 line streams over the socket on the accepting thread; on a null socket or
		 * an IOException it leaves bConnected false.
		 */
		public Client(Socket socket) throws SocketTimeoutException {
			if (socket == null) {
				return;
			}
			try {
				mSocket = socket;

				// A 30000 ms read timeout: if no line arrives within 30 s, readLine throws
				// SocketTimeoutException and run() drops the client, so clients must send
				// something at least that often.
				mSocket.setSoTimeout(30000);

				br = new BufferedReader(new InputStreamReader(
						mSocket.getInputStream(), CHARSET));
				bw = new BufferedWriter(new OutputStreamWriter(
						mSocket.getOutputStream(), CHARSET));

				bConnected = true;
				SLog.i("ServerSocketThread3", "Client: " + this);

				SLog.i("ServerSocketThread3", "接收到客户端请求，客户端IP地址: "
						+ socket.getInetAddress());
				Log.i("ServerSocketThread3", "接收到客户端请求，客户端IP地址: "
						+ socket.getInetAddress());

			} catch (IOException e) {
				SLog.i("ServerSocketThread3", "e: " + e.getMessage());
			}
		}

		@Override
		public void run() {
			try {
				while (bConnected) {

					SLog.i("ServerSocketThread3", "等待读取数据---------------------------");

					// Each request is one line of JSON; a null line means the client closed its
					// side, which clears bConnected so this becomes the last pass of the loop.
					String line = br.readLine();
					SLog.i("ServerSocketThread3", line);

					if (line != null) {
						SLog.i("ServerSocketThread3", "读到数据");
					} else {
						this.bConnected = false;
						SLog.i("ServerSocketThread3", "数据为空");
					}

					RequestData requsetData = GsonUtils.toObj(line,
							RequestData.class);

					SLog.i("ServerSocketThread3", requsetData);

					// Only a parsed request is dispatched; a line that yields null is skipped and
					// the loop reads the next one.
					if (requsetData != null) {

						Log.i("ServerSocketThread3", "caesar " + requsetData.reqType);
						int msgType = requsetData.reqType;
						// reqType selects the handler; an unknown type writes nothing back but
						// keeps the connection open.
						switch (msgType) {
						case RequestType.REQ_APPS_INFO: {
							SLog.v("TvDev","TV端收到获取安装的app请求！");
							sendAppsInfoResponse();
						}
							break;
						// Queues the pushed APK for download; no reply is written for this
						// request.
						case RequestType.SEND_APK_URL: {
							Log.i("ServerSocketThread3", "caesar "
									+ requsetData.appInfo.url);
							addApkDownloadTask(requsetData.appInfo);
						}
							break;
						// Replies with whether the named package is installed.
						case RequestType.REQ_APP_INFO: {
							sendAppInfoResponse(requsetData.appInfo.packageName);

						}
							break;
						// Launches the app on the TV; no reply is written.
						case RequestType.OPEN_APP: {
							openApp(requsetData);
						}
							break;
						case RequestType.REQ_APP_CHANNEL: {
							sendAppChannel();
						}
							break;
						default:
							break;
						}

						SLog.i("ServerSocketThread3", "返回数据----------------------");

						try {
							// Pauses 100 ms after each handled request before reading the next
							// line.
							Thread.sleep(100);
						} catch (InterruptedException e) {

							e.printStackTrace();
						}

					}

				}

			} catch (SocketTimeoutException e) {
				// Reached when the 30 s read timeout set in the constructor expires.
				this.bConnected = false;
				SLog.i("ServerSocketThread3", "客户端长时间(超过30s)没有心跳数据传与服务器，与服务器断开连接!");
			} catch (EOFException e) {
				e.printStackTrace();
				SLog.i("ServerSocketThread3", "Client closed!");
			} catch (IOException e) {
				e.printStackTrace();
				SLog.i("ServerSocketThread3", e.getMessage());
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				SLog.i("ServerSocketThread3", e.getMessage());
			} finally {
				// Always runs: clears the flag and closes reader, writer and socket each in its
				// own try, so a failure closing one still lets the others close.
				this.bConnected = false;

				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (bw != null) {
					try {
						bw.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (mSocket != null) {
					try {
						mSocket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				SLog.i("ServerSocketThread3", "客户端与服务器断开连接!");
			}
		}

		/**
		 * 把推送的APK加入下载队列，没有在下载时启动下载服务
		 */
		private void addApkDownloadTask(AppInfo appInfo) {
			// The bean goes both into the shared list and into taskMap keyed by package name;
			// pushing the same package twice adds a second list entry while the map keeps only the
			// latest bean.
			ApkFileBean apkFileBean = ApkDownloadHelper.createDownloadTaskBean(appInfo);
			ApkDownloadHelper.apkFileBeans.add(apkFileBean);
			ApkDownloadHelper.taskMap.put(appInfo.packageName, apkFileBean);
			// The flag is set before DownLoadService starts, so later pushes only enqueue; the
			// service is started only when no download is marked as running.
			if (!ApkDownloadHelper.downloadingApk) {
				ApkDownloadHelper.downloadingApk = true;
				App.appContext.startService(new Intent(App.appContext, DownLoadService.class));
			}
		}

		/**
		 * 返回app渠道信息
		 * 
		 * @throws IOException
		 */
		private void sendAppChannel() throws IOException {
			// Carries only the platform and brand+model, joined with no separator, under
			// RESP_APP_CHANNEL.
			ResponseData res = new ResponseData(ResponseType.RESP_APP_CHANNEL,
					tvInfo.getTvPlatform(), tvInfo.getBrand() + tvInfo.getModel());
			String json = GsonUtils.toJsonStr(res);

			bw.write(json + "\n");
			bw.flush();
			Log.i("ServerSocketThread3", json);
			Log.i("ServerSocketThread3", "返回:app的渠道");
		}

		/**
		 * 打开app
		 * 
		 * @param requsetData
		 */
		private void openApp(RequestData requsetData) {
			AppInfo appInfo = requsetData.appInfo;
			SLog.i("ServerSocketThread3", "appInfo=" + appInfo);

			ApkUtils.openAPK(appInfo.packageName, App.appContext);

		}

		private void sendAppsInfoResponse() throws PackageManager.NameNotFoundException,
				IOException {
			SLog.v("ServerSocketThread3", "接收:app3方请求数据");

			// If the package query returns null, no reply is written at all; if it returns an
			// empty list, aps stays null and the reply carries no app list.
			List<PackageInfo> pkgs = PackageUtils.getInstalledPackages2(App.appContext);
			if (pkgs == null) {
				return;
			}
			InstalledApp aps = null;
			if (pkgs != null && pkgs.size() > 0) {
				aps = new InstalledApp();
				List<AppInfo> appIfs = new ArrayList<AppInfo>();
				// One AppInfo per installed package, kept in the order the query returned them.
				for (PackageInfo pInfo : pkgs) {
					AppInfo appInfo = GetAppInfo.getApkInfo(App.appContext,
							pInfo.packageName);

					appIfs.add(appInfo);
				}

				aps.setAppInfos(appIfs);
			}

			ResponseData res = new ResponseData(ResponseType.RESP_APPS_INFO, aps,
					tvInfo.getTvPlatform(), tvInfo.getBrand() + tvInfo.getModel());
			String json = GsonUtils.toJsonStr(res);

			bw.write(json + "\n");
			bw.flush();
			SLog.i("ServerSocketThread3", json);
			SLog.i("ServerSocketThread3", "返回:app3方请求数据");
		}

		/**
		 * 判断请求的packageName是否存在
		 * 
		 * @param packageName
		 * @throws PackageManager.NameNotFoundException
		 * @throws IOException
		 */
		private void sendAppInfoResponse(String packageName)
				throws PackageManager.NameNotFoundException, IOException {
			Log.i("ServerSocketThread3", "接收:app3方请求数据");

			{
				List<PackageInfo> pkgs = PackageUtils.getInstalledPackages2(App.appContext);
				if (pkgs != null && pkgs.size() > 0) {
					InstalledApp aps = new InstalledApp();
					List<AppInfo> appIfs = new ArrayList<AppInfo>();

					for (PackageInfo pInfo : pkgs) {
						AppInfo appInfo = GetAppInfo.getApkInfo(
								App.appContext, pInfo.packageName);

						appIfs.add(appInfo);
					}

					aps.setAppInfos(appIfs);
				}

			}

			{
				PackageManager packageManager = App.appContext.getPackageManager();
				// Collects the name of every installed package using flags 0, then tests
				// membership with a linear contains.
				List<PackageInfo> packageInfosall = packageManager
						.getInstalledPackages(0);// 获取所有已安装程序的包信息
				List<String> appPackageInfos = new ArrayList<String>();

				if (packageInfosall != null) {
					for (int j = 0; j < packageInfosall.size(); j++) {
						PackageInfo packageInfo = packageInfosall.get(j);
						appPackageInfos.add(packageInfo.packageName);
					}
				}

				String res = null;
				// When installed, the reply carries full details from GetAppInfo; otherwise it
				// carries an AppInfo built only from the requested name, so the client gets
				// exactly one line either way.
				if (appPackageInfos.contains(packageName)) {
					res = GsonUtils.toJsonStr(new ResponseData(
							ResponseType.REQ_APP_EXIST,
							GetAppInfo.getApkInfo(App.appContext, packageName),
							tvInfo.getTvPlatform(), tvInfo.getBrand()
									+ tvInfo.getModel()));
					Log.d("", "caesar ResponseType.REQ_APP_EXIST" + res);

					bw.write(res + "\n");
					bw.flush();
				} else {
					Log.d("", "caesar ResponseType.REQ_APP_NOT_EXIST");

					res = GsonUtils.toJsonStr(new ResponseData(
							ResponseType.REQ_APP_NOT_EXIST,
							new AppInfo(packageName), tvInfo.getTvPlatform(),
							tvInfo.getBrand() + tvInfo.getModel()));
					Log.d("", "caesar ResponseType.REQ_APP_NOT_EXIST" + res);

					bw.write(res + "\n");
					bw.flush();

				}

			}

		}

	}
}
