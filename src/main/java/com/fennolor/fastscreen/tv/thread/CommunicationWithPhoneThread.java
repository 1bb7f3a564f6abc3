package com.fennolor.fastscreen.tv.thread;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.ServerSocket;
import java.net.Socket;

public class CommunicationWithPhoneThread extends Thread {
	
	private ServerSocket tvServerSocket = null;

	public CommunicationWithPhoneThread() {

	}

	@Override
	public void run() {
		try {
			tvServerSocket = new ServerSocket(3555);
			while (true) {
				Socket socket = tvServerSocket.accept();
				Reader reader = new InputStreamReader(socket.getInputStream());
				char chars[] = new char[1024];
				int len;
				StringBuilder sb = new StringBuilder();
				while ((len = reader.read(chars)) != -1) {
					sb.append(new String(chars, 0, len));
				}
				reader.close();
				socket.close();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}
