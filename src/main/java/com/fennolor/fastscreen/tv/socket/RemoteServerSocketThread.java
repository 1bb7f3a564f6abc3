/*
 * Runs a TCP server that lets a remote device drive this box. Each accepted connection is handed
 * to a Client on a thread pool. The Client reads one XML command per line and then injects key
 * events, moves or clicks through the Mouse callback, launches apps, or replies with the app list
 * as JSON. run() blocks in accept(), so it needs its own thread, and close() ends it by closing
 * the listening socket. Per-connection state, meaning the pending keyCode and the writer, lives in
 * each Client.
 */
package com.fennolor.fastscreen.tv.socket;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;

import com.google.gson.Gson;
import com.scbc.SLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 基于网络socket方式的机顶合服务端，实现移动设备通讯、操作机顶盒功能
 *
 */
public class RemoteServerSocketThread implements Runnable {

    /**
     * Used only by startApp, to reach the PackageManager and start the launch intent.
     */
    private Context mContext;

    RemoteServerSocketThread(Context context) {
        mContext = context;
    }

    /**
     * ServerSocket(int) binds this port on all local addresses.
     */
    private static final int HOST_PORT = 4123;
    /**
     * 系统属性：遥控端应用列表（data.json 及图标）所在目录，默认为系统分区的 appdata 目录
     */
    public static final String APP_DATA_DIR = "fastscreen.appdata.dir";
    private static final String CHARSET = "utf-8";
    /**
     * Receives pointer moves and clicks. The parser calls it with no null check, so setMouse must
     * be called before clients send mouse commands.
     */
    private Mouse mMouse;
    private ServerSocket serverSocket;
    /**
     * Guarded by this object's monitor together with serverSocket. A close() that runs before
     * run() binds therefore keeps the port from ever being opened.
     */
    private boolean closed;

    void setMouse(Mouse m) {
        mMouse = m;
    }

    @Override
    public void run() {
        SLog.i("RemoteServerSocket", "RemoteServerSocketThread服务线程启动!");
        Log.i("RemoteServerSocket", "RemoteServerSocketThread服务线程启动!");

        try {
            // Checking closed and creating the socket under the same lock as close() means one of
            // two things happens: close sees the socket and closes it, or run sees closed and
            // returns.
            synchronized (this) {
                if (closed) {
                    return;
                }
                serverSocket = new ServerSocket(HOST_PORT);// 监听端口
            }

            // The pool size is effectively unbounded, so every connection gets its own worker and
            // a slow client never delays another.
            ExecutorService exec = Executors.newFixedThreadPool(Integer.MAX_VALUE);

            // Loops until accept() throws. close() closing the server socket is what makes accept
            // throw, so the catch below ends the thread.
            while (true) {
                SLog.i("RemoteServerSocket", "等待客户端接入信息!");
                Socket socket = serverSocket.accept();
                exec.execute(new Client(socket));
            }
        } catch (IOException e) {
            e.printStackTrace();
            SLog.i("RemoteServerSocket", "e: " + e.getMessage());
        }
    }

    /**
     * 关闭服务端，结束监听
     */
    public synchronized void close() {
        // Setting the flag first makes a run() that has not yet bound the port return instead of
        // opening it.
        closed = true;
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Serves one connection. The constructor prepares the streams, and run() reads commands until
     * the peer closes, the read times out or a read fails, and then closes the socket.
     */
    private class Client extends Thread implements Runnable {

        private Socket mSocket;
        private boolean bConnected = false;
        private DataInputStream dis = null;
        private BufferedWriter bw;

        /**
         * A null socket, or a failure while getting its streams, leaves bConnected false. run()
         * then skips the loop and only closes the socket if one was set.
         */
        Client(Socket s) {
            if (s == null) {
                return;
            }

            try {
                mSocket = s;
                // If no line arrives within 30 seconds, readLine throws SocketTimeoutException and
                // run() drops the connection. Clients must therefore send something at least every
                // 30 s.
                mSocket.setSoTimeout(30000);
                dis = new DataInputStream(mSocket.getInputStream());
                // Replies are UTF-8 text and are buffered until parseJSONWithGSON flushes them.
                bw = new BufferedWriter(new OutputStreamWriter(mSocket.getOutputStream(), CHARSET));
                bConnected = true;
                SLog.i("RemoteServerSocket",  "Client: " + this);
                SLog.i("RemoteServerSocket",  "接收到客户端请求，客户端IP地址: " + s.getInetAddress());
                Log.i("RemoteServerSocket",  "接收到客户端请求，客户端IP地址: " + s.getInetAddress());
            } catch (IOException e) {
                SLog.i("RemoteServerSocket",  "e: " + e.getMessage());
            }
        }

        /**
         * Key name that parseXMLWithPull leaves for run() to translate and inject once the whole
         * line is parsed; it is reset to null after sending.
         */
        String keyCode = null;

        public void run() {
            try {
                while (bConnected) {
                    SLog.i("RemoteServerSocket", "等待读取数据---------------------------");
                    // Each command is one line of XML. At end of stream readLine returns null.
                    String str = dis.readLine();
                    try {
                        // A null line makes the parse throw. That exception, like any from
                        // malformed XML, is only printed, so one bad line does not end the
                        // connection.
                        parseXMLWithPull(str);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    SLog.i("RemoteServerSocket", str);
                    // Null means the peer closed the stream, so the loop ends after this pass.
                    if (str != null) {
                        SLog.i("RemoteServerSocket", "读到数据");
                    } else {
                        bConnected = false;
                        SLog.i("RemoteServerSocket", "数据为空");
                    }

                    //如果是 遥控器的按键事件
                    if (keyCode != null) {
                        // A key with no case here, such as TR_KEY_INPUT, keeps the value 0 and is
                        // still passed to sendKeyCodeToSystem.
                        int keyEvent = 0;
                        switch (keyCode) {
                            case IpMessageConst.TCL_TRKEYCODE.TR_KEY_POWER:
                                keyEvent = KeyEvent.KEYCODE_POWER;
                                break;
                            case IpMessageConst.TCL_TRKEYCODE.TR_KEY_CH_UP:
                                keyEvent = IpMessageConst.TCL_TRKEYCODE.KEY_CH_UP_ID;
                                break;
                            case IpMessageConst.TCL_TRKEYCODE.TR_KEY_CH_DOWN:
                                keyEvent = IpMessageConst.TCL_TRKEYCODE.KEY_CH_DOWN_ID;
                                break;
                            case IpMessageConst.TCL_TRKEYCODE.TR_KEY_LEFT:
                                keyEvent = KeyEvent.KEYCODE_DPAD_LEFT;
                                break;
                            case IpMessageConst.TCL_TRKEYCODE.TR_KEY_RIGHT:
                                keyEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
                                break;
                            case IpMessageConst.TCL_TRKEYCODE.TR_KEY_OK:
                                keyEvent = KeyEvent.KEYCODE_DPAD_CENTER;
                                break;
                            case IpMessageConst.TCL_TRKEYCODE.TR_KEY_BACK:
                                keyEvent = KeyEvent.KEYCODE_BACK;
                                break;
                            case IpMessageConst.TCL_TRKEYCODE.TR_KEY_HOME:
                                keyEvent = KeyEvent.KEYCODE_HOME;
                                break;
                            case IpMessageConst.TCL_TRKEYCODE.TR_KEY_DOWN:
                                keyEvent = KeyEvent.KEYCODE_DPAD_DOWN;
                                break;
                            case IpMessageConst.TCL_TRKEYCODE.TR_KEY_UP:
                                keyEvent = KeyEvent.KEYCODE_DPAD_UP;
                                break;
                            case IpMessageConst.TCL_TRKEYCODE.TR_KEY_VOL_UP:
                                keyEvent = KeyEvent.KEYCODE_VOLUME_UP;
                                break;
                            case IpMessageConst.TCL_TRKEYCODE.TR_KEY_VOL_DOWN:
                                keyEvent = KeyEvent.KEYCODE_VOLUME_DOWN;
                                break;
                            // TR_KEY_SMARTTV injects the same HOME key as TR_KEY_HOME.
                            case IpMessageConst.TCL_TRKEYCODE.TR_KEY_SMARTTV:
                                keyEvent = KeyEvent.KEYCODE_HOME;
                                break;
                            case IpMessageConst.TCL_TRKEYCODE.TR_KEY_MAINMENU:
                                keyEvent = KeyEvent.KEYCODE_MENU;
                                break;
                            case IpMessageConst.TCL_TRKEYCODE.TR_KEY_SOURCE:
                                keyEvent = IpMessageConst.TCL_TRKEYCODE.KEY_SOURCE_ID;
                                break;
                            case IpMessageConst.TCL_TRKEYCODE.TR_KEY_OPTION:
                                keyEvent = KeyEvent.KEYCODE_SETTINGS;
                                break;
                        }
                        sendKeyCodeToSystem(keyEvent);
                        // Cleared so that a later line which sets no key does not send this one
                        // again.
                        keyCode = null;
                    }
                }
            } catch (SocketTimeoutException e) {
                bConnected = false;
                SLog.i("RemoteServerSocket",  "客户端长时间(超过30s)没有心跳数据传与服务器，与服务器断开连接!");
            } catch (EOFException e) {
                e.printStackTrace();
                SLog.i("RemoteServerSocket", "Client closed!");
            } catch (IOException e1) {
                e1.printStackTrace();
                SLog.i("RemoteServerSocket", e1.getMessage());
            } finally {
                // The socket is closed on every exit path, which also closes dis and bw.
                if (mSocket != null) {
                    try {
                        mSocket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }


        /**
         * 解析XML格式的数据，并执行相应的控制操作
         *
         * @param strXml xml文档数据
         * @throws Exception
         */
        private void parseXMLWithPull(String strXml) throws Exception {
            // A new parser is made for every line, so each line is parsed as a separate document.
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();

            StringReader sr = new StringReader(strXml);
            xmlPullParser.setInput(sr);
            int eventType = xmlPullParser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String nodeName = xmlPullParser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Only <action> start tags matter. Attributes are read by position, not by
                        // name: index 0 is the command, 2 the key or x, and 3 the package name or
                        // y. For example, an action whose first attribute is setKey and third is
                        // TR_KEY_OK sets keyCode to TR_KEY_OK.
                        if ("action".equals(nodeName)) {
                            String command = xmlPullParser.getAttributeValue(0);
                            if ("setKey".equals(command)) {
                                String key = xmlPullParser.getAttributeValue(2);
                                if (key != null) {
                                    if (key.equals(IpMessageConst.TCL_TRKEYCODE.TR_KEY_MOUSELEFT)) {
                                        // Clicks go straight to the Mouse callback and never pass
                                        // through keyCode.
                                        mMouse.mouseClick();
                                    } else if (key.equals(IpMessageConst.TCL_TRKEYCODE.TR_KEY_GET_APP)) {
                                        // The app list is sent back on this same connection.
                                        sendAppData();
                                    } else if (key.equals(IpMessageConst.TCL_TRKEYCODE.TR_KEY_START_APP)) {
                                        String pkgName = xmlPullParser.getAttributeValue(3);
                                        if (pkgName != null)
                                            startApp(pkgName);
                                    } else {
                                        // The key is stored rather than sent here; run() injects
                                        // it after the line is parsed. If one line holds several
                                        // setKey actions, only the last one is sent.
                                        keyCode = key;
                                    }
                                }
                            } else if ("setEventMoveAction".equals(command)) {
                                String x = xmlPullParser.getAttributeValue(2);
                                String y = xmlPullParser.getAttributeValue(3);
                                // A missing or non-numeric coordinate throws, which aborts the
                                // rest of this line's parse; run() catches the exception.
                                mMouse.mouseMove(Float.valueOf(x), Float.valueOf(y));
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventType = xmlPullParser.next();
            }
        }

        /**
         * Injects a press and a release of the key through Instrumentation. The call blocks until
         * the event is delivered, which works here because it runs on a pool thread rather than
         * the main thread. Failures are printed and ignored.
         */
        private void sendKeyCodeToSystem(int keyCode) {
            try {
                Instrumentation inst = new Instrumentation();
                inst.sendKeyDownUpSync(keyCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void sendAppData(){
            // The directory comes from the fastscreen.appdata.dir system property and defaults to
            // appdata under the system root directory. Icon paths in data.json are resolved
            // against this directory.
            String rootPath = System.getProperty(APP_DATA_DIR,
                    Environment.getRootDirectory().getPath() + "/appdata") + "/";
            File dataFile = new File(rootPath+"data.json");
            try {
                StringBuilder sb = new StringBuilder();
                BufferedReader reader = new BufferedReader(new FileReader(dataFile));
                String line;
                // Lines are joined with no separator, and the result is parsed as a single JSON
                // text.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                parseJSONWithGSON(sb.toString(),rootPath);
            } catch (IOException e) {
                // If data.json is missing or unreadable, nothing is sent to the client.
                e.printStackTrace();
            }
        }

        private void parseJSONWithGSON(String appDataJson, String rootPath) {
            Gson gson=new Gson();
            AppDataBean appDataBean=gson.fromJson(appDataJson,AppDataBean.class);

            List<AppData> list = new ArrayList<>();
            // Only the icon and package name of each entry are copied. The icon file is loaded
            // scaled down, recompressed, encoded as PNG and stored as an uppercase hex string.
            for (AppData mAppData : appDataBean.getData()) {
                AppData data=new AppData();

                data.setIcon(byte2hex(bitmap2Bytes(getImage(rootPath+mAppData.getIcon()))));
                data.setPkgName(mAppData.getPkgName());

                list.add(data);
            }

            AppDataBean finalBean=new AppDataBean();
            finalBean.setData(list);

            // The reply is a single JSON object with no trailing newline, written and flushed on
            // this connection.
            String json = gson.toJson(finalBean);
            try {
                bw.write(json);
                bw.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        private Bitmap getImage(String srcPath) {
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            //开始读入图片，此时把options.inJustDecodeBounds 设回true了
            newOpts.inJustDecodeBounds = true;
            // This first decode only fills outWidth and outHeight in the options; no pixels are
            // loaded.
            BitmapFactory.decodeFile(srcPath,newOpts);//此时返回bm为空

            newOpts.inJustDecodeBounds = false;
            int w = newOpts.outWidth;
            int h = newOpts.outHeight;
            //目标高和宽均为100
            float hh = 100f;//这里设置高度为100f
            float ww = 100f;//这里设置宽度为100f
            //缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
            int be = 1;//be=1表示不缩放
            // The sample size is the integer ratio of the longer side to 100. A 400x200 image
            // gives be = 4, so it decodes at 100x50. A square image matches neither branch and
            // decodes at full size, and an image whose longer side is 100 or less keeps be = 1.
            if (w > h && w > ww) {//如果宽度大的话根据宽度固定大小缩放
                be = (int) (newOpts.outWidth / ww);
            } else if (w < h && h > hh) {//如果高度高的话根据高度固定大小缩放
                be = (int) (newOpts.outHeight / hh);
            }
            // Keeps inSampleSize at least 1.
            if (be <= 0) be = 1;
            newOpts.inSampleSize = be;//设置缩放比例
            //重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
            Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
            return compressImage(bitmap);  //压缩好比例大小后再进行质量压缩
        }

        /**
         * Encodes as JPEG and loops, re-encoding at quality 100, 90, 80 and so on, while the size
         * divided by 1024 (integer division) is over 100, that is, while it is at least 103,424
         * bytes. The final bytes are then decoded back into a Bitmap.
         */
        private Bitmap compressImage(Bitmap image) {

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
            int options = 100;
            while ( baos.toByteArray().length / 1024>100) {  //循环判断如果压缩后图片是否大于100kb,大于继续压缩
                baos.reset();//重置baos即清空baos
                image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
                options -= 10;//每次都减少10
            }
            ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
            Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
            return bitmap;
        }

        /**
         * PNG ignores the quality value. These PNG bytes are what gets hex-encoded for the reply.
         */
        private byte[] bitmap2Bytes(Bitmap bm) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
            return baos.toByteArray();
        }
        /**
         * Each byte becomes two uppercase hex digits, high nibble first. Promotion to int
         * sign-extends negative bytes, but the mask keeps only four bits, so the byte -89 (0xA7)
         * gives "A7". The output is twice as long as the input.
         */
        private String byte2hex(byte[] b) { // 一个字节的数，
            // 转成16进制字符串
            StringBuilder sb = new StringBuilder();
            for (int n = 0; n < b.length; n++) {
                // 整数转成十六进制表示
                sb.append("0123456789ABCDEF".charAt(b[n] >>>4&0X0F)).append("0123456789ABCDEF".charAt(b[n]&0X0F));
            }
            return sb.toString();
        }

        /**
         * Starts the package's launch activity. A package with no launch intent is silently
         * ignored.
         */
        private void startApp(String pkgName){
            PackageManager packageManager = mContext.getPackageManager();
            Intent intent=packageManager.getLaunchIntentForPackage(pkgName);
            if (intent!=null){
                mContext.startActivity(intent);
            }
        }

        /**
         * Reverses byte2hex for an even-length string of hex digits in either case. For example,
         * "A7" is lowercased to "a7", giving high 10 and low 7, so the result is the byte 0xA7.
         * Characters outside 0-9 and a-f are not checked.
         */
        public byte[] hex2byte(String str){ //字符串转byte
            byte[] bytes=str.toLowerCase().getBytes();
            byte[] d=new byte[bytes.length/2];
            for(int i=0;i<bytes.length;i+=2){
                byte high= (byte) (bytes[i]>='a'&&bytes[i]<='f'?bytes[i]-'a'+10:bytes[i]-'0');
                byte low= (byte) (bytes[i+1]>='a'&&bytes[i+1]<='f'?bytes[i+1]-'a'+10:bytes[i+1]-'0');
                d[i/2]= (byte) (high<<4|low);
            }
            return d;
        }

        public Bitmap bytes2Bitmap(byte[] b) {
            // Returns null for an empty array; otherwise returns whatever BitmapFactory decodes,
            // which is null when the bytes are not an image.
            return (b.length != 0) ? BitmapFactory.decodeByteArray(b, 0, b.length): null;
        }
    }

    /**
     * Callback set through setMouse. It receives the x and y from setEventMoveAction as they
     * arrive, and the TR_KEY_MOUSELEFT click.
     */
    interface Mouse {
        void mouseMove(float x, float y);
        void mouseClick();
    }

}
