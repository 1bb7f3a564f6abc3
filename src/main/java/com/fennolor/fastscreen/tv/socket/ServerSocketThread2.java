/*
 * Runs a second TCP server on port 23354 with the same request types and replies as
 * ServerSocketThread. It keeps each connection open and answers one JSON line after another until
 * the client closes, stays silent for 30 seconds, or a handler throws. Each connection gets its
 * own pool thread. The download flag in ApkDownloadHelper and App.appsQueue are shared with every
 * other connection, including those of the port 23353 server. Nothing stops this server from
 * outside; run() returns only when binding or accepting fails.
 */
package com.fennolor.fastscreen.tv.socket;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.fennolor.fastscreen.tv.activity.App;
import com.fennolor.fastscreen.tv.appdownload.ApkUtils;
import com.fennolor.fastscreen.tv.appdownload.DownLoadService;
import com.fennolor.fastscreen.tv.appdownload.DownloadManagerHelper;
import com.fennolor.fastscreen.tv.entity.TVInfo;
import com.fennolor.fastscreen.tv.globaldata.AppGlobalData;
import com.fennolor.fastscreen.tv.utils.GsonUtils;
import com.fennolor.fastscreen.tv.utils.PackageUtils;
import com.socks.library.KLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OptionalDataException;
import java.io.OutputStreamWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * TV端创建socket server服务线程，接受遥控器端客户端socket连接请求
 */
public class ServerSocketThread2 implements Runnable {
    
    private static final String TAG = "ServerSocketThread2";
    /**
     * TV Socket 服务器端口
     */
    private static final int HOST_PORT = 23354;
    protected static final String APKDOWNLOADFOLDER = "ApkDownLoad";
    /**
     * TV 终端信息
     */
    protected TVInfo tvInfo = AppGlobalData.getTvInfo();
    /**
     * 服务端
     */
    private ServerSocket server;
    private static final String CHARSET = "utf-8";
    
    @Override
    public void run() {
        KLog.d("ServerSocketThread2", "Socket2服务线程启动!");
        try {
            // If the port is already in use, binding throws IOException and run() ends at once
            // through the catch.
            server = new ServerSocket(HOST_PORT);
            // A fixed pool below its core size starts a new thread for every submitted task rather
            // than reusing an idle one. With a core size of Integer.MAX_VALUE, every connection
            // gets a fresh thread, and finished threads stay alive and idle.
            ExecutorService executorService = Executors.newFixedThreadPool(Integer.MAX_VALUE);
            while (true) {
                KLog.d("ServerSocketThread2", "等待客户端接入信息!");
                // From here on the Client owns the socket and is the only code that closes it.
                Socket mSocket = server.accept();
                executorService.execute(new Client(mSocket));
            }
        } catch (IOException e) {
            e.printStackTrace();
            KLog.d("ServerSocketThread2", "e: " + e.getMessage());
        }
    }
    
    /**
     * Extends Thread but is only used as a Runnable by the executor; its own thread is never
     * started.
     */
    private class Client extends Thread implements Runnable {
        
        private Socket mSocket;
        private BufferedReader br;
        private BufferedWriter bw;
        /**
         * True only once the streams are open, so if setup fails the loop never runs. Nothing sets
         * it back to false: the loop ends only by break or by an exception.
         */
        private boolean bConnected = false;
        
        public Client(Socket socket) {
            if (socket != null) {
                try {
                    mSocket = socket;
                    // Each readLine() then waits at most 30 seconds. After that it throws
                    // SocketTimeoutException, which run() treats as a lost heartbeat and uses to
                    // end the connection.
                    mSocket.setSoTimeout(30000);
                    br = new BufferedReader(new InputStreamReader(
                            mSocket.getInputStream(), CHARSET));
                    bw = new BufferedWriter(new OutputStreamWriter(mSocket.getOutputStream(), CHARSET));
                    bConnected = true;
                    KLog.d("ServerSocketThread2", "Client: " + this);
                    KLog.d("ServerSocketThread2", "接收到客户端请求，客户端IP地址: " + socket.getInetAddress());
                } catch (IOException e) {
                    KLog.d("ServerSocketThread2", "e: " + e.getMessage());
                }
            }
        }
        
        @Override
        public void run() {
            try {
                // Each pass answers one line, so a client can send many requests over one
                // connection, and the replies go out on the same writer in order.
                while (bConnected) {
                    String inputStr = br.readLine();
                    // end of stream: the client has closed the connection
                    if (inputStr == null) {
                        break;
                    }
                    KLog.i("ServerSocketThread2", inputStr);
                    RequestData requestData = GsonUtils.toObj(inputStr, RequestData.class);
                    KLog.i("ServerSocketThread2", requestData);
                    // A line that parses to null is skipped, and the loop waits for the next one.
                    if (requestData != null) {
                        // An unknown reqType gets no reply but keeps the connection open.
                        switch (requestData.reqType) {
                            // 遥控器端获取已安装的apps信息
                            case RequestType.REQ_APPS_INFO:
                                sendAppsInfoResponse();
                                break;
                            // 询问终端是否正在下载需要安装的app
                            case RequestType.ASK_WHETHER_DOWNLOAD_TASK:
                                sendQueryWhether();
                                break;
                            // 通知终端下载APK
                            case RequestType.SEND_APK_URL:
                                sendApkUrl(requestData);
                                break;
                            // 通知终端查询app下载状态
                            case RequestType.QUERY_APK_DOWNLOAD_STATUS:
                                sendApkDownloadStatus(requestData);
                                break;
                            case RequestType.OPEN_APP:
                                openApp(requestData);
                                break;
                            default:
                                break;
                        }
                    }
                }
            } catch (SocketTimeoutException sloopException) {
                // The two IOException subclasses must be caught before IOException itself, or the
                // compiler rejects their catch blocks as unreachable.
                KLog.d("ServerSocketThread2", "客户端长时间(超过30s)没有心跳数据传与服务器，与服务器断开连接!");
            } catch (EOFException eofException) {
                eofException.printStackTrace();
                KLog.d("ServerSocketThread2", "Client closed!");
            } catch (IOException ioException) {
                ioException.printStackTrace();
                KLog.d("ServerSocketThread2", ioException.getMessage());
            } catch (PackageManager.NameNotFoundException e) {
                // An exception from any handler leaves the loop, so one failed request ends the
                // whole connection.
                e.printStackTrace();
                KLog.d("ServerSocketThread2", e.getMessage());
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                KLog.d("ServerSocketThread2", e.getMessage());
            } finally {
                // Runs on every exit path. Each close has its own try, so one failure does not
                // skip the rest.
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
                KLog.d("ServerSocketThread2", "客户端说：bye!断开连接");
            }
        }
        
        private void openApp(RequestData requestData) {
            // OPEN_APP writes nothing back on the connection. appInfo must be present, since its
            // packageName is read directly.
            AppInfo appInfo = requestData.appInfo;
            KLog.d(TAG, "appInfo=" + appInfo);
            ApkUtils.openAPK(appInfo.packageName, App.appContext);
        }
        
        private void sendApkDownloadStatus(RequestData requestData) throws IOException {
            KLog.d(TAG, "sendApkDownloadStatus");
            AppInfo appInfo = requestData.appInfo;
            KLog.d(TAG, "appInfo=" + appInfo);
            TaskState taskState;
            // Without appInfo the reply is progress 0 and status 192, the same pair
            // ApkDownloadHelper gives for a package with no task.
            if (appInfo != null) {
                taskState = DownloadManagerHelper.queryTask(appInfo.packageName);
            } else {
                taskState = new TaskState((byte) 0, "192");
            }
            KLog.d(TAG, "taskState=" + taskState);
            // The device name is brand and model joined with no separator, e.g. AB and 12 give
            // AB12.
            String apkStateData = GsonUtils.toJsonStr(new ResponseData(ResponseType.RESP_APP_DOWNLOAD_STATUS,
                    taskState, tvInfo.getTvPlatform(), tvInfo.getBrand() + tvInfo.getModel()));
            KLog.d(TAG, apkStateData);
            bw.write(apkStateData);
            bw.flush();
        }
        
        /**
         * 获取下载App Url地址
         */
        private void sendApkUrl(RequestData requestData) throws OptionalDataException, ClassNotFoundException, IOException {
            if (requestData != null) {
                AppInfo appInfo = requestData.appInfo;
                // The app is queued even while a download runs. Only a request that finds
                // downloadingApk false sets it and starts DownLoadService with this appInfo.
                if (App.appsQueue != null) {
                    App.appsQueue.add(appInfo);
                    KLog.i(TAG, "app下载队列数量：" + App.appsQueue.size());
                }
                if (!ApkDownloadHelper.downloadingApk) {
                    ApkDownloadHelper.downloadingApk = true;
                    Intent intent = new Intent(App.appContext, DownLoadService.class);
                    intent.putExtra("AppInfo", appInfo);
                    App.appContext.startService(intent);
                }
                // The reply carries the queue's index-0 entry, e.g. with A already queued, sending
                // B answers with A.
                String jsonRespStr = GsonUtils.toJsonStr(new ResponseData(ResponseType.RESP_APP_DOWNLOAD_ID,
                        App.appsQueue.get(0), tvInfo.getTvPlatform(), tvInfo.getBrand() + tvInfo.getModel()));
                KLog.d(TAG, jsonRespStr);
                bw.write(jsonRespStr);
                bw.flush();
            }
        }
        
        /**
         * 询问终端是否正在下载需要安装的app
         */
        private void sendQueryWhether() throws IOException {
            // The payload is the current downloadingApk value; the two branches differ in nothing
            // else.
            if (ApkDownloadHelper.downloadingApk) {
                String jsonRespStr = GsonUtils.toJsonStr(new ResponseData(ResponseType.RESP_ASK_WHETHER_DOWNLOAD_TASK,
                        true, tvInfo.getTvPlatform(), tvInfo.getBrand() + tvInfo.getModel()));
                bw.write(jsonRespStr);
                KLog.d(TAG, jsonRespStr);
            } else {
                String jsonRespStr = GsonUtils.toJsonStr(new ResponseData(ResponseType.RESP_ASK_WHETHER_DOWNLOAD_TASK,
                        false, tvInfo.getTvPlatform(), tvInfo.getBrand() + tvInfo.getModel()));
                bw.write(jsonRespStr);
                KLog.d(TAG, jsonRespStr);
            }
            // Replies carry no line terminator, so on this long-lived connection the client has to
            // split consecutive JSON replies itself.
            bw.flush();
        }
        
        /**
         * 客户端获取已安装app
         */
        private void sendAppsInfoResponse() throws PackageManager.NameNotFoundException, IOException {
            // A NameNotFoundException for any one package ends the whole connection, not just this
            // request.
            List<PackageInfo> packages = PackageUtils.getInstalledPackages2(App.appContext);
            InstalledApp installedApp = null;
            // With no packages, the payload is null instead of an empty list.
            if (packages != null && packages.size() > 0) {
                installedApp = new InstalledApp();
                List<AppInfo> appInfos = new ArrayList<>();
                for (PackageInfo packageInfo : packages) {
                    AppInfo appInfo = GetAppInfo.getApkInfo(App.appContext, packageInfo.packageName);
                    appInfos.add(appInfo);
                }
                installedApp.setAppInfos(appInfos);
            }
            String installedAppsRespStr = GsonUtils.toJsonStr(new ResponseData(ResponseType.RESP_APPS_INFO,
                    installedApp, tvInfo.getTvPlatform(), tvInfo.getBrand() + tvInfo.getModel()));
            KLog.d(TAG, installedAppsRespStr);
            bw.write(installedAppsRespStr);
            bw.flush();
        }
    }
}
