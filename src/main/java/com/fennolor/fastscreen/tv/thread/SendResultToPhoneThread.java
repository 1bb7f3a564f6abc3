/*
 * Sends one result string to the phone on a fresh connection to its port 3555 and then closes it,
 * so the phone sees the end of the message when the stream closes.
 */
package com.fennolor.fastscreen.tv.thread;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;

public class SendResultToPhoneThread extends Thread {
	/**
	 * 手机端通道的端口
	 */
	private static final int PHONE_PORT = 3555;
	private String result;
	private String dstIPString;
	public SendResultToPhoneThread(String dstIPString,String result) {
		this.dstIPString = dstIPString;
		this.result = result;
	}

	@Override
	public void run() {
		try {
			Socket socket = new Socket(dstIPString, PHONE_PORT);
			writeToPhone(socket);
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void writeToPhone(Socket socket) throws IOException {
		// Uses the platform default charset and appends no terminator.
		Writer writer = new OutputStreamWriter(socket.getOutputStream());
		writer.write(result);
		writer.flush();
		writer.close();

	}

}
