package com.fennolor.fastscreen.tv.thread;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;

public class SendResultToPhoneThread extends Thread {
	private String result;
	private String dstIPString;
	public SendResultToPhoneThread(String dstIPString,String result) {
		this.dstIPString = dstIPString;
		this.result = result;
	}

	@Override
	public void run() {
		try {
			Socket socket = new Socket(dstIPString, 0);
			writeTOTV(socket);
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void writeTOTV(Socket socket) throws IOException {
		Writer writer = new OutputStreamWriter(socket.getOutputStream());
		writer.write(result);
		writer.flush();
		writer.close();

	}

}
