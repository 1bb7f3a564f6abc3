/*
 * Listens on port 3555 and reports a phone's connection state over EventBus. Connections are
 * served one at a time on this thread: each accept posts PHONE_CONNECTED, the stream is read until
 * the phone closes it, then the socket is closed and PHONE_DISCONNECTED is posted. The overridden
 * interrupt() closes the server socket so a blocked accept() throws and run() ends.
 */
package com.fennolor.fastscreen.tv.thread;

import com.fennolor.fastscreen.tv.eventbusevent.MainActivityEvent;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.ServerSocket;
import java.net.Socket;

import de.greenrobot.event.EventBus;

public class CommunicationWithPhoneThread extends Thread {
	
	/**
	 * Volatile because interrupt() reads it from another thread.
	 */
	private volatile ServerSocket tvServerSocket = null;

	public CommunicationWithPhoneThread() {

	}

	@Override
	public void run() {
		try {
			tvServerSocket = new ServerSocket(3555);
			// Covers an interrupt that arrived before the socket existed: closing it here makes
			// the first accept() throw and end the thread.
			if (isInterrupted()) {
				tvServerSocket.close();
			}
			while (true) {
				Socket socket = tvServerSocket.accept();
				// 手机已连接
				EventBus.getDefault().post(new MainActivityEvent(MainActivityEvent.PHONE_CONNECTED));
				try {
					Reader reader = new InputStreamReader(socket.getInputStream());
					char chars[] = new char[1024];
					int len;
					StringBuilder sb = new StringBuilder();
					while ((len = reader.read(chars)) != -1) {
						sb.append(new String(chars, 0, len));
					}
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				socket.close();
				// 手机已断开
				EventBus.getDefault().post(new MainActivityEvent(MainActivityEvent.PHONE_DISCONNECTED));
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 关闭服务端，accept() 随之结束
	 */
	@Override
	public void interrupt() {
		super.interrupt();
		try {
			if (tvServerSocket != null) {
				tvServerSocket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
