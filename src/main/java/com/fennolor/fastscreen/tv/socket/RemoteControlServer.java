/*
 * Runs a TCP remote-control service on port 4123: run() accepts connections forever and hands each
 * one to a ClientHandler on a pool thread. Each handler reads one XML command per line. A command
 * forwards clicks and pointer moves to the TouchListener, launches an app, replies with the app
 * list as JSON, or records a key name that the handler's run() turns into an injected key press.
 * TouchListener is called without a null check, so it has to be set before pointer commands
 * arrive.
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

import common.log.AppLogger;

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
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class RemoteControlServer implements Runnable {
    private Context context;
    private TouchListener touchListener;

    /**
     * Receives pointer commands: onClick for the TR_KEY_MOUSELEFT key, and onMove with the two
     * coordinates parsed from a setEventMoveAction element.
     */
    interface TouchListener {
        void onClick();

        void onMove(float toX, float toY);
    }

    void setTouchListener(TouchListener listener) {
        this.touchListener = listener;
    }

    //处理单个客户端连接，读取并执行遥控指令
    private class ClientHandler extends Thread implements Runnable {
        /**
         * Cleared at end of stream or on a read timeout; stays false if the constructor failed, so
         * run() then returns at once.
         */
        private boolean running = false;            //socket是否启用中
        private DataInputStream input = null;       //输入流
        private Socket socket;
        private BufferedWriter writer;
        /**
         * Key name left by handleXmlCommand for run() to inject after parsing; reset to null once
         * sent, so each command presses only once.
         */
        String key = null;

        /**
         * On a null socket or an I/O failure while opening the streams, running stays false and no
         * commands are read.
         */
        ClientHandler(Socket clientSocket) {
            if (clientSocket == null) {
                return;
            }
            try {
                socket = clientSocket;
                socket.setSoTimeout(30000);                                                            //有效时间30s，代表30s内没收到数据就判定为断线
                input = new DataInputStream(socket.getInputStream());                               //拿到输入流
                // Replies go out as UTF-8 text through this buffered writer and leave the socket
                // only when flushed.
                writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "utf-8"));
                running = true;                                                                     //设置我开始服务
                AppLogger.log(LOG_TAG, "Client: " + this);
                AppLogger.log(LOG_TAG, "接收到客户端请求，客户端IP地址: " + socket.getInetAddress());
                Log.i(LOG_TAG, "接收到客户端请求，客户端IP地址: " + socket.getInetAddress());
            } catch (IOException e) {
                AppLogger.log(LOG_TAG, "e: " + e.getMessage());
            }
        }

        private byte[] compressToPng(Bitmap bitmap) {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            return os.toByteArray();
        }

        /**
         * Turns each byte into two uppercase hex digits, high nibble first; masking with 0xFF
         * keeps negative bytes positive, so byte -5 (0xFB) becomes "FB", and the output is twice
         * the input length.
         */
        private String bytesToHex(byte[] bytes) {
            char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();
            char[] hexChars = new char[bytes.length * 2];
            for (int j = 0; j < bytes.length; j++) {
                int v = bytes[j] & 0xFF;
                hexChars[j * 2] = HEX_ARRAY[v >>> 4];
                hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
            }
            return new String(hexChars);
        }

        /**
         * Re-encodes as JPEG and retries with quality lowered by 10 after each pass while the
         * result is over 100 KB by integer division (length / 1024 > 100, so 103424 bytes or
         * more). The last encoding is then decoded back into a Bitmap.
         */
        private Bitmap compressToJpeg(Bitmap image) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            int options = 100;
            while (baos.toByteArray().length / 1024 > 100) {
                baos.reset();
                image.compress(Bitmap.CompressFormat.JPEG, options, baos);
                options -= 10;
            }
            ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
            Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
            return bitmap;
        }

        /**
         * The first pass reads only the dimensions, then the file is decoded with a sample size of
         * the longer side divided by 100, truncated: a 640x480 file gives 6. Square images, and
         * those whose longer side is at most 100, decode at full size.
         */
        private Bitmap decodeScaledBitmap(String filepath) {
            int size = 100;
            BitmapFactory.Options opts = null;
            opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filepath, opts);
            opts.inJustDecodeBounds = false;                                                                            //因为已经读取过文件了，所以这里把inJustDecodeBounds这个参数设置为false表示我们可以真的开始解析文件了
            int maxSide = opts.outWidth > opts.outHeight ? opts.outWidth : opts.outHeight;                              //提取出来宽高比较大的那个数字
            opts.inSampleSize = maxSide > size && opts.outWidth != opts.outHeight ? (int) (maxSide / (float) size) : 1; //设置解码的压缩系数，宽高相等时不压缩
            if (opts.inSampleSize <= 0) {
                opts.inSampleSize = 1;
            }
            return compressToJpeg(BitmapFactory.decodeFile(filepath, opts));
        }

        /**
         * Expects JSON whose "a" array lists package names with icon file names relative to
         * icon_path. Each icon is replaced by the hex of its scaled PNG, and the rebuilt JSON is
         * written back with no trailing newline; write failures are printed, not propagated.
         */
        private void sendAppList(String json, String icon_path) {
            Gson gson = new Gson();
            AppListHolder appListHolder = gson.fromJson(json, AppListHolder.class);
            List<AppEntry> tempApps = new ArrayList<>();
            for (AppEntry e : appListHolder.getApps()) {
                AppEntry te = new AppEntry();
                // The icon goes through four steps: load and downscale the file, recompress to
                // JPEG under the size limit, re-encode as PNG, then hex-encode.
                te.setIcon(bytesToHex(compressToPng(decodeScaledBitmap(icon_path + e.getIcon()))));
                te.setPackageName(e.getPackageName());
                tempApps.add(te);
            }
            AppListHolder tempHolder = new AppListHolder();
            tempHolder.setApps(tempApps);
            String tempJson = gson.toJson(tempHolder);
            try {
                writer.write(tempJson);
                writer.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Walks the XML command with a pull parser and acts only on action elements. Attributes
         * are read by position, not name: index 0 is the action, index 2 the key name or x, index
         * 3 the package name or y. An element with too few attributes throws, and run() catches
         * and prints the exception.
         */
        private void handleXmlCommand(String command) throws IOException, XmlPullParserException {
            XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = pullParserFactory.newPullParser();
            parser.setInput(new StringReader(command));
            int event = parser.getEventType();
            while (XmlPullParser.END_DOCUMENT != event) {
                String startTag = null;
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        startTag = parser.getName();
                        if ("action".equals(startTag)) {
                            String action = parser.getAttributeValue(0);
                            if ("setKey".equals(action)) {
                                String key = parser.getAttributeValue(2);
                                if (key != null) {
                                    // TR_KEY_MOUSELEFT, TR_KEY_GET_APP and TR_KEY_START_APP are
                                    // acted on here at once; any other key name is only stored,
                                    // for run() to inject once parsing finishes.
                                    if (key.equals("TR_KEY_MOUSELEFT")) {
                                        touchListener.onClick();
                                    } else if (key.equals("TR_KEY_GET_APP")) {
                                        loadAppDataJson();
                                    } else if (key.equals("TR_KEY_START_APP")) {
                                        String app_pkg = parser.getAttributeValue(3);
                                        if (app_pkg != null) {
                                            launchApp(app_pkg);
                                        }
                                    } else {
                                        this.key = key;
                                    }
                                }
                            } else if ("setEventMoveAction".equals(action)) {
                                String x = parser.getAttributeValue(2);
                                String y = parser.getAttributeValue(3);
                                // Float.valueOf on a missing or non-numeric coordinate throws,
                                // which skips the move; the exception is caught in run().
                                touchListener.onMove(Float.valueOf(x),Float.valueOf(y));
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                event = parser.next();
            }
        }

        /**
         * Reads data.json from the appdata folder under the system root directory, joining lines
         * without separators, and passes that folder as the base for icon file names. A read
         * failure is printed, and no reply is sent.
         */
        private void loadAppDataJson() {
            String path = Environment.getRootDirectory().getPath()+"/appdata/";
            File jsonFile = new File( path + "data.json");
            try {
                StringBuilder text = new StringBuilder();

                BufferedReader br = new BufferedReader(new FileReader(jsonFile));
                String line;
                while ((line = br.readLine()) != null) {
                    text.append(line);
                }
                sendAppList(text.toString(), path);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Injects a down-and-up press of the key code and waits for it; failures are printed and
         * ignored.
         */
        private void sendKeyEvent(int keycode) {
            try {
                Instrumentation inst = new Instrumentation();                 //模拟物理按键
                inst.sendKeyDownUpSync(keycode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Starts the package's launch activity through the server's Context; packages without a
         * launch intent are ignored.
         */
        private void launchApp(String pkg) {
            PackageManager packageManager = context.getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(pkg);
            if(intent != null)context.startActivity(intent);
        }

        /**
         * Reads one line per command until the stream ends, a read waits past the socket timeout,
         * or an I/O error occurs, and then closes the socket. Each line is parsed first, and any
         * key name it leaves is mapped to a key code and injected before the next read.
         */
        @Override
        public void run() {
            String params = null;
            while (running) {
                try {
                    AppLogger.log(LOG_TAG, "等待读取数据---------------------------");
                    params = input.readLine();
                    try {
                        // A null line at end of stream also goes to the parser, which throws; the
                        // exception is caught here, and the check below then stops the loop.
                        handleXmlCommand(params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    AppLogger.log(LOG_TAG, params);
                    if (params != null) {
                        AppLogger.log(LOG_TAG, "读到数据");
                    } else {
                        running = false;
                        AppLogger.log(LOG_TAG, "数据为空");
                    }

                    // Set only by a setKey command whose name is not one of those handled directly
                    // in handleXmlCommand.
                    if (key != null) {
                        int keyCode = 0;
                        switch (key) {
                            case "TR_KEY_RIGHT":
                                keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
                                break;
                            case "TR_KEY_LEFT":
                                keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
                                break;
                            case "TR_KEY_UP":
                                keyCode = KeyEvent.KEYCODE_DPAD_UP;
                                break;
                            case "TR_KEY_DOWN":
                                keyCode = KeyEvent.KEYCODE_DPAD_DOWN;
                                break;
                            case "TR_KEY_OK":
                                keyCode = KeyEvent.KEYCODE_DPAD_CENTER;
                                break;
                            case "TR_KEY_BACK":
                                keyCode = KeyEvent.KEYCODE_BACK;
                                break;
                            case "TR_KEY_POWER":
                                keyCode = KeyEvent.KEYCODE_POWER;
                                break;
                            case "TR_KEY_VOL_UP":
                                keyCode = KeyEvent.KEYCODE_VOLUME_UP;
                                break;
                            case "TR_KEY_VOL_DOWN":
                                keyCode = KeyEvent.KEYCODE_VOLUME_DOWN;
                                break;
                            // Both names press Home.
                            case "TR_KEY_SMARTTV":
                            case "TR_KEY_HOME":
                                keyCode = KeyEvent.KEYCODE_HOME;
                                break;
                            case "TR_KEY_MAINMENU":
                                keyCode = KeyEvent.KEYCODE_MENU;
                                break;
                            case "TR_KEY_SOURCE":
                                keyCode = KeyEvent.KEYCODE_TV_INPUT;
                                break;
                            case "TR_KEY_OPTION":
                                keyCode = KeyEvent.KEYCODE_SETTINGS;
                                break;
                            case "TR_KEY_CH_UP":
                                keyCode = KeyEvent.KEYCODE_CHANNEL_UP;
                                break;
                            case "TR_KEY_CH_DOWN":
                                keyCode = KeyEvent.KEYCODE_CHANNEL_DOWN;
                                break;
                        }
                        sendKeyEvent(keyCode);
                        key = null;
                    }
                } catch (SocketTimeoutException e) {
                    // A read timeout ends the loop by clearing running, whereas EOF and other I/O
                    // errors below break out directly; every path reaches the socket close.
                    running = false;
                    AppLogger.log(LOG_TAG, "客户端长时间(超过30s)没有心跳数据传与服务器，与服务器断开连接!");
                } catch (EOFException e) {
                    e.printStackTrace();
                    AppLogger.log(LOG_TAG, "Client closed!");
                    break;
                } catch (IOException e) {
                    e.printStackTrace();
                    AppLogger.log(LOG_TAG, e.getMessage());
                    break;
                }
            }
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static final String LOG_TAG = "RemoteServerSocket";

    /**
     * The Context is kept for launching apps from the client handlers.
     */
    RemoteControlServer(Context context) {
        this.context = context;
    }

    /**
     * Binds port 4123 and accepts connections forever; only a failure creating the socket or
     * accepting a connection ends it, after logging.
     */
    @Override
    public void run() {
        AppLogger.log(LOG_TAG, "RemoteServerSocketThread服务线程启动!");
        Log.i(LOG_TAG, "RemoteServerSocketThread服务线程启动!");
        try {
            ServerSocket serverSocket = new ServerSocket(4123);                                        //监听4123端口，拿到Socket
            // With a core size of Integer.MAX_VALUE, the pool starts a new thread for every
            // accepted connection instead of queueing it, so one long-lived client does not block
            // another.
            ExecutorService pool = Executors.newFixedThreadPool(Integer.MAX_VALUE);                 //新建固定大小连接池
            while (true) {
                AppLogger.log(LOG_TAG, "等待客户端接入信息!");
                Socket socket = serverSocket.accept();                                              //开放连接入口
                // ClientHandler runs as a Runnable on the pool thread; its Thread superclass is
                // never started here.
                pool.execute(new ClientHandler(socket));                                            //执行Client请求接入
            }
        } catch (IOException e) {
            e.printStackTrace();
            AppLogger.log(LOG_TAG, "e: " + e.getMessage());
        }

    }

}
