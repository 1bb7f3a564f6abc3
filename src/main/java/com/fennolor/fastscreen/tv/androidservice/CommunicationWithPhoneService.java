/*
 * Unbound background service that starts one CommunicationWithPhoneThread when created and
 * interrupts it when destroyed; onBind returns null, so it can only be started, never bound.
 */
package com.fennolor.fastscreen.tv.androidservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fennolor.fastscreen.tv.thread.CommunicationWithPhoneThread;

public class CommunicationWithPhoneService extends Service{

	private CommunicationWithPhoneThread communicationWithPhoneThread = null;
	
	public CommunicationWithPhoneService() {
		
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		// Only one thread is started per service instance.
		if(communicationWithPhoneThread == null){
			communicationWithPhoneThread = new CommunicationWithPhoneThread();
			communicationWithPhoneThread.start();
		}
	}
	
	@Override
	public void onDestroy(){
		if(communicationWithPhoneThread.isAlive()){
			communicationWithPhoneThread.interrupt();
			communicationWithPhoneThread = null;
		}
	}

}
