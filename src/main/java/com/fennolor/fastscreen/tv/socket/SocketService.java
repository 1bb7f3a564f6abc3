/*
 * Starts three server threads, each on a thread of its own, plus CommunicationWithPhoneService
 * when the service is created. It closes them all and stops that service when it is destroyed, so
 * the servers live exactly as long as this service. It also acts as RemoteServerSocketThread's
 * mouse: mouseMove stores the pointer position and mouseClick taps there.
 */
package com.fennolor.fastscreen.tv.socket;

import android.app.Instrumentation;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.fennolor.fastscreen.tv.androidservice.CommunicationWithPhoneService;

/**
 * 与手机端通信的服务：启动应用列表与下载服务端（23353、23354）、遥控服务端（4123）和手机通道（3555），
 * 停止时关闭它们。遥控端的鼠标由本服务在屏幕上点击。
 */
public class SocketService extends Service implements RemoteServerSocketThread.Mouse {

    private ServerSocketThread serverSocketThread;
    private ServerSocketThread3 serverSocketThread3;
    private RemoteServerSocketThread remoteServerSocketThread;
    /**
     * 鼠标指针在屏幕上的位置
     */
    private float mouseX, mouseY;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        serverSocketThread = new ServerSocketThread();
        serverSocketThread3 = new ServerSocketThread3();
        remoteServerSocketThread = new RemoteServerSocketThread(this);
        // The mouse is set before the thread starts, so even the first remote command has a
        // target.
        remoteServerSocketThread.setMouse(this);
        new Thread(serverSocketThread).start();
        new Thread(serverSocketThread3).start();
        new Thread(remoteServerSocketThread).start();
        startService(new Intent(this, CommunicationWithPhoneService.class));
    }

    @Override
    public void onDestroy() {
        serverSocketThread.close();
        serverSocketThread3.close();
        remoteServerSocketThread.close();
        stopService(new Intent(this, CommunicationWithPhoneService.class));
        super.onDestroy();
    }

    @Override
    public void mouseMove(float x, float y) {
        mouseX = x;
        mouseY = y;
    }

    @Override
    public void mouseClick() {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make one tap. sendPointerSync blocks until
        // each event is delivered.
        Instrumentation inst = new Instrumentation();
        inst.sendPointerSync(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, mouseX, mouseY, 0));
        inst.sendPointerSync(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, mouseX, mouseY, 0));
    }
}
