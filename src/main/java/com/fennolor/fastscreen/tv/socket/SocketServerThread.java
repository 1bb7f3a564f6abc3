/*
 * Runs a TCP server on port 23354 through which a client app on the network can query and control
 * this TV. The run loop accepts connections forever and hands each socket to a ClientHandler on a
 * thread pool, so clients are served at the same time. Each handler reads JSON requests one line
 * at a time, parses them into AppInfoMessage and dispatches on the status field. It writes back
 * one JSON line per reply, built from ResponseMessage plus the device name and address taken from
 * the shared deviceConfig. A handler ends when the client closes its side, stays silent for 30
 * seconds, or hits an I/O error, and then it closes its streams and socket.
 */
package com.fennolor.fastscreen.tv.socket;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.fennolor.fastscreen.tv.appdownload.ApkUtils;
import com.fennolor.fastscreen.tv.utils.GsonUtils;
import com.fennolor.fastscreen.tv.utils.PackageUtils;
import com.structure.androidlib.frame.activity.AbstractBaseApplication;
import common.log.AppLogger;
import model.DeviceConfig;
import state.AppState;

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

public class SocketServerThread implements Runnable {

    /**
     * Read once when the server object is built and shared by every ClientHandler through the
     * outer instance; each reply reads the name, host address and port from it at send time.
     */
    protected DeviceConfig deviceConfig = AppState.getDeviceConfig();
    private ServerSocket serverSocket;

    @Override
    public void run() {
        AppLogger.debug("ServerSocketThread3","Socket3服务线程启动!");
        Log.i("ServerSocketThread3","Socket3服务线程启动!");
        try {
            // If the port is already in use, binding throws an IOException that lands in the catch
            // below and ends this thread before any client is served.
            serverSocket = new ServerSocket(23354);
            // The pool size has no practical bound, so each accepted client gets its own worker
            // thread instead of waiting behind others; handlers leave on their own through the
            // socket timeout.
            ExecutorService executorService  = Executors.newFixedThreadPool(Integer.MAX_VALUE);
            while (true) {
                //等待客户端的连接
                AppLogger.debug("ServerSocketThread3","等待客户端接入信息!");
                // Blocks until a client connects; an IOException here also leaves the loop and
                // stops accepting further clients.
                Socket socket = serverSocket.accept();

                //自定义线程处理客户端的请求
                executorService.execute(new ClientHandler(socket));
            }
        } catch (IOException e) {
            e.printStackTrace();
            AppLogger.debug("ServerSocketThread3","e: " + e.getMessage());
        }
    }

    /**
     * 服务器 应答线程类
     */
    private class ClientHandler extends Thread implements Runnable {
        /**
         * These fields stay null or false when the constructor gets a null socket or fails to open
         * the streams, and run then skips the read loop and only does the cleanup.
         */
        private Socket socket;
        private BufferedReader reader;
        private BufferedWriter writer;
        /**
         * Set to true only after both streams are open; cleared when the client ends its stream,
         * on timeout, and in run's finally block.
         */
        private boolean running = false;

        public ClientHandler(Socket socket) {
            // A null socket leaves running false, so run falls straight through to its finally
            // block.
            if(socket == null) return;
            try {
                this.socket = socket;
                //读取数据输入流超时时间，当客户端超过30s没有数据传输服务器，服务器也会关闭和该客户端的连接！
                socket.setSoTimeout(30*1000);
                // Both directions use UTF-8 explicitly, so the JSON text does not depend on the
                // device's default charset.
                this.reader = new BufferedReader(new InputStreamReader(socket.getInputStream(),"utf-8"));
                this.writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(),"utf-8"));
                running = true;
                AppLogger.debug("ServerSocketThread3","Client: " + this);
                AppLogger.debug("ServerSocketThread3","接收到客户端请求，客户端IP地址: " + socket.getInetAddress());
                Log.i("ServerSocketThread3","接收到客户端请求，客户端IP地址: " + socket.getInetAddress());

            } catch (IOException e) {
                AppLogger.debug("ServerSocketThread3","e: " + e.getMessage());
            }
        }


        /** 打开客户端指定的app */
        private void openApp(AppInfoMessage appInfoMessage) {
            AppInfo appInfo = appInfoMessage.appInfo;
            AppLogger.debug("ServerSocketThread3","appInfo="+appInfo);
            // Launches the package named in the request with the application context; the request
            // must carry an appInfo, and no reply is written to the client.
            ApkUtils.openAPK(appInfo.packageName, AbstractBaseApplication.appContext);
        }

        /**向客户端返回TV端的信息 */
        private void sendChannel() throws IOException {
            // Builds a RESP_APP_CHANNEL reply; the host address and port are joined as strings
            // with nothing between them.
            ResponseMessage responseMessage = new ResponseMessage(ResponseType.RESP_APP_CHANNEL, deviceConfig.getDeviceName(), deviceConfig.getHostAddress() + deviceConfig.getHostPort());
            String con = GsonUtils.toJsonStr(responseMessage);
            // Every reply is one JSON document followed by a newline, matching the
            // one-line-per-message framing used for requests, and it is flushed so it leaves the
            // buffer at once.
            writer.write(con + "\n");
            writer.flush();
            Log.i("ServerSocketThread3",con);
            Log.i("ServerSocketThread3","返回:app的渠道");
        }



        /**
         * Replies with every installed package wrapped in an AppListCallback; each entry is loaded
         * through AppInfoLoader, so the cost grows with the number of installed apps.
         */
        private void sendAppList( ) throws PackageManager.NameNotFoundException, IOException {
            AppLogger.info("ServerSocketThread3","接收:app3方请求数据");
            List<PackageInfo> packageInfoList = PackageUtils.getInstalledPackages2(AbstractBaseApplication.appContext);
            // getInstalledPackages2 returns null only for a null context; the method then returns
            // without writing anything, and the client gets no reply to this request.
            if (packageInfoList == null) {
                return;
            }

            // Stays null when the package list is empty, and the reply is still sent in that case,
            // carrying no app list.
            AppListCallback appListCallback = null;

            if (packageInfoList != null && packageInfoList.size() > 0) {

                appListCallback = new AppListCallback();
                // 全部app
                List<AppInfo> appInfos = new ArrayList<>();
                for (PackageInfo temp : packageInfoList) {
                    // 加载App信息
                    AppInfo appInfo = AppInfoLoader.loadAppInfo(
                            AbstractBaseApplication.appContext, temp.packageName);
                    appInfos.add(appInfo);
                }

                appListCallback.onAppListReceived(appInfos);
            }

            //向app返回我们TV端的信息
            ResponseMessage responseMessage = new ResponseMessage(ResponseType.RESP_APPS_INFO, appListCallback, deviceConfig.getDeviceName(), deviceConfig.getHostAddress() + deviceConfig.getHostPort());

            String con = GsonUtils.toJsonStr(responseMessage);


            writer.write(con + "\n");
            writer.flush();
            AppLogger.debug("ServerSocketThread3",con);
            AppLogger.debug("ServerSocketThread3","返回:app3方请求数据");
        }

        /**
         * Answers whether packageName is installed: REQ_APP_EXIST with its loaded AppInfo if so,
         * otherwise REQ_APP_NOT_EXIST with an AppInfo built from the requested name.
         */
        private void replyAppExistence(String packageName) throws PackageManager.NameNotFoundException, IOException {
            Log.i("ServerSocketThread3","接收:app3方请求数据");
            List<PackageInfo> packageInfoList = PackageUtils.getInstalledPackages2(AbstractBaseApplication.appContext);
            if(packageInfoList != null && packageInfoList.size() > 0) {
                AppListCallback appListCallback = new AppListCallback();
                // 全部app
                List<AppInfo> appInfos = new ArrayList<>();
                for (PackageInfo temp : packageInfoList) {
                    AppInfo appInfo = AppInfoLoader.loadAppInfo(AbstractBaseApplication.appContext, temp.packageName);
                    appInfos.add(appInfo);
                }
                appListCallback.onAppListReceived(appInfos);
            }


            // Whether the package exists is decided on a fresh query of all installed packages,
            // reduced to a list of their names.
            PackageManager pm = AbstractBaseApplication.appContext.getPackageManager();
            List<PackageInfo> pakageinfo = pm.getInstalledPackages(0);
            int i = 0;

            List<String> packageNameList = new ArrayList<>();
            if (pakageinfo != null) {
                while(true) {
                    if (i >= pakageinfo.size()) {
                        break;
                    }
                    packageNameList.add(pakageinfo.get(i).packageName);
                    ++i;
                }
            }
        // An exact, case-sensitive match against each installed name; a request that differs only
        // in letter case counts as not installed.
        boolean exist = packageNameList.contains(packageName);
        String con;
        if(exist){
            AppInfo appInfo = AppInfoLoader.loadAppInfo(AbstractBaseApplication.appContext, packageName);
            //向app返回我们TV端的信息
            ResponseMessage responseMessage = new ResponseMessage(ResponseType.REQ_APP_EXIST, appInfo, deviceConfig.getDeviceName(), deviceConfig.getHostAddress() + deviceConfig.getHostPort());
            con = GsonUtils.toJsonStr(responseMessage);
            Log.d("","caesar ResponseType.REQ_APP_EXIST" + con);
            this.writer.write(con + "\n");
            this.writer.flush();
        }
        else{
            Log.d("","caesar ResponseType.REQ_APP_NOT_EXIST");
            ResponseMessage responseMessage = new ResponseMessage(ResponseType.REQ_APP_NOT_EXIST, new AppInfo(packageName), deviceConfig.getDeviceName(), deviceConfig.getHostAddress() + deviceConfig.getHostPort());
            con = GsonUtils.toJsonStr(responseMessage);
            Log.d("","caesar ResponseType.REQ_APP_NOT_EXIST" + con);
            this.writer.write(con + "\n");
            this.writer.flush();
        }

        }

        /**
         * Serves one client until it disconnects or goes quiet: read a line, parse it, dispatch on
         * status, write any reply, pause, repeat. The finally block closes the reader, writer and
         * socket however the loop ends.
         */
        @Override
        public void run() {
            try {
                while (running) {
                    String request = null;
                    AppLogger.debug("ServerSocketThread3","等待读取数据" + "---------------------------");
                    //读取一行数据
                    request = reader.readLine();
                    AppLogger.debug("ServerSocketThread3",request);
                    // readLine returns null once the client has closed its output, which clears
                    // running so this pass is the last one.
                    if (request != null) {
                        AppLogger.debug("ServerSocketThread3","读到数据");
                    } else {//如果服务器发现数据为空，关闭该客户端线程!
                        running = false;
                        AppLogger.debug("ServerSocketThread3","数据为空");
                    }

                    // 解析json数据
                    AppInfoMessage appInfoMessage = GsonUtils.toObj(request, AppInfoMessage.class);
                    AppLogger.debug("ServerSocketThread3",appInfoMessage);
                    //可用这个数字判断是哪种请求

                    if (appInfoMessage != null) {
                        Log.i("ServerSocketThread3","caesar " + appInfoMessage.status);
                        // Unknown status values fall to default and get no reply; SEND_APK_URL
                        // only logs the file path and also writes nothing back.
                        switch (appInfoMessage.status) {
                            case RequestType.REQ_APPS_INFO://向app3方返回所有已安装app的信息

                                AppLogger.info("王小明", "TV端收到获取安装的app请求！");
                                sendAppList();
                                break;
                            case RequestType.SEND_APK_URL:
                                Log.i("ServerSocketThread3","caesar " + appInfoMessage.appInfo.filePath);
                                break;
                            case RequestType.OPEN_APP:// 请求TV端打开app;
                                openApp(appInfoMessage);
                                break;
                            case RequestType.REQ_APP_CHANNEL: //返回app的渠道
                                sendChannel();
                                break;
                            case RequestType.REQ_APP_INFO://app询问TV上是否安装了目标apk

                                // The request must carry appInfo here, since its package name is
                                // read directly.
                                replyAppExistence(appInfoMessage.appInfo.packageName);

                                break;
                            default:
                                break;
                        }
                        AppLogger.debug("ServerSocketThread3","返回数据" + "----------------------");
                        // Waits 100 ms after each handled request before reading the next; an
                        // interrupt is only logged and the loop goes on.
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (SocketTimeoutException e) {
                    // readLine throws this when no data arrives within the 30-second timeout set
                    // in the constructor, so a client must send something at least that often to
                    // stay connected.
                    running = false;
                AppLogger.debug("ServerSocketThread3","客户端长时间(超过30s)没有心跳数据传与服务器，与服务器断开连接!");
            } catch (EOFException e) {
                e.printStackTrace();
                AppLogger.debug("ServerSocketThread3","Client closed!");
            }catch (IOException e) {
                e.printStackTrace();
                AppLogger.debug("ServerSocketThread3",e.getMessage());
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                AppLogger.debug("ServerSocketThread3",e.getMessage());
            } finally {
                // Closes the reader, then the writer, then the socket, each in its own try, so a
                // failure closing one does not skip the others.
                running = false;
                if (reader != null){
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (writer != null){
                    try {
                        writer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (socket != null){
                    try {
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                AppLogger.debug("ServerSocketThread3","客户端与服务器断开连接!");
            }

        }
    }
}
