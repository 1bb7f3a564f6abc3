/*
 * Runs this device as a UPnP/DLNA media renderer and passes local player state back to
 * controllers. startDLNAService stores a device name and a callback, then binds
 * FastCastUpnpService. When the binding connects, prepareDevice builds the AV transport,
 * connection manager and audio rendering control services, wraps them in a LocalDevice with a
 * persisted identifier, adds a registry listener and adds the device to the registry.
 * syncMediaPlayState and updatePlayProgress send player state and position to the media state sync
 * listener held by the SystemReceiveMessageImp delegate, which prepareDevice gives the AV
 * transport's LastChange object. A single shared instance, built on the application context, is
 * kept behind getInstance.
 */
package com.talsarex.fastcast.dlna.dmr.imp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import common.log.AppLogger;

import com.talsarex.fastcast.dlna.FastCastUpnpService;
import com.talsarex.fastcast.dlna.action.IMediaStateSyncListener;
import com.talsarex.fastcast.dlna.action.OnReceiverMessageCallback;
import com.talsarex.fastcast.dlna.action.imp.SystemReceiveMessageImp;
import com.talsarex.fastcast.dlna.dmr.IDLNAInterface;
import com.talsarex.fastcast.dlna.dmr.MediaState;
import com.talsarex.fastcast.dlna.support.avtransport.AVTransportService;
import com.talsarex.fastcast.dlna.support.renderingcontrol.AudioRenderingControlService;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.UUID;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.binding.LocalServiceBinder;
import org.fourthline.cling.binding.annotations.AnnotationLocalServiceBinder;
import org.fourthline.cling.model.DefaultServiceManager;
import org.fourthline.cling.model.ValidationException;
import org.fourthline.cling.model.meta.DeviceDetails;
import org.fourthline.cling.model.meta.DeviceIdentity;
import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.meta.LocalService;
import org.fourthline.cling.model.meta.ManufacturerDetails;
import org.fourthline.cling.model.meta.ModelDetails;
import org.fourthline.cling.model.types.DLNACaps;
import org.fourthline.cling.model.types.DLNADoc;
import org.fourthline.cling.model.types.UDADeviceType;
import org.fourthline.cling.model.types.UDN;
import org.fourthline.cling.registry.DefaultRegistryListener;
import org.fourthline.cling.support.avtransport.lastchange.AVTransportLastChangeParser;
import org.fourthline.cling.support.connectionmanager.ConnectionManagerService;
import org.fourthline.cling.support.lastchange.LastChangeAwareServiceManager;
import org.fourthline.cling.support.renderingcontrol.lastchange.RenderingControlLastChangeParser;

/**
 * 管理 dlna 先关逻辑，启动，关闭，停止
 * 数据流程 ： 播放器 -->  手机  --> 智能电视 (播放mp3,视频,流媒体等)
 *         播放器 <-- 手机 <--  智能电视 (状态回调，停止，暂停，播放)
 * 手机添加 dlna 设备端服务
 */
public class DLNAInterfaceImp implements IDLNAInterface {

	private static final String TAG = "DLNAInterfaceImp";
	public static final boolean DEBUG = false;
	/**
	 * Application context, so the long-lived singleton holds no activity; it is used for binding
	 * and for shared preferences.
	 */
	private Context context;
	/**
	 * Set when the binding connects and cleared on disconnect; registryDeviceListener and
	 * searchDevice check it for null, while addDeviceToLAN is reached from prepareDevice after
	 * binding has set it.
	 */
	private AndroidUpnpService upnpService;
	/**
	 * volatile so the double-checked locking in getInstance publishes a fully constructed instance
	 * to other threads.
	 */
	private static volatile IDLNAInterface instance;
	/**
	 * Reads each service class's annotations into a LocalService description inside
	 * createLocalServices.
	 */
	protected final LocalServiceBinder binder = new AnnotationLocalServiceBinder();
	/**
	 * Built by createLocalServices; it stays null if LocalDevice validation fails, and
	 * addDeviceToLAN then registers nothing.
	 */
	private LocalDevice localDevice;
	/**
	 * Starts as the hardware model name; startDLNAService replaces it only while it still matches
	 * that model name, ignoring case.
	 */
	private String deviceName = Build.MODEL;
	/**
	 * Passed to the AV transport and rendering control services when prepareDevice runs; only the
	 * first non-null callback given is stored.
	 */
	private OnReceiverMessageCallback onReceiverMessageCallback;
	/**
	 * Created in prepareDevice and added to the registry once the UPnP service is bound.
	 */
	private DefaultRegistryListener registryListener;
	/**
	 * These model values fill both the details built in prepareDevice and the fallback details in
	 * createLocalServices.
	 */
	private static final String DEFAULT_MODEL_NAME = "ClingDLNA-MediaRenderer";
	private static final String DEFAULT_MODEL_NUMBER = "v1";
	private static final String DEFAULT_MODEL_DESCRIPTION =
			"ClingDLNA MediaRenderer for Android";

	/**
	 * Lazily creates the singleton with double-checked locking; later calls ignore their context
	 * argument and return the existing instance.
	 */
	public static IDLNAInterface getInstance(Context context) {
		if (instance == null) {
			synchronized (DLNAInterfaceImp.class) {
				if (instance == null) {
					instance = new DLNAInterfaceImp(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	private DLNAInterfaceImp(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * 创建本地服务，dlna 手机端 支持的服务
	 * {@code ConnectionManagerService} 连接管理
	 * {@code AVTransportService} 控制端和本地的道路传输，处理播放暂停等
	 * {@code AudioRenderingControlService} 音频控制
	 * @param connectionManagerService
	 * @param avTransportService
	 * @param audioRenderingControlService
	 */
	@SuppressWarnings("unchecked")
	private void createLocalServices(final ConnectionManagerService connectionManagerService,
									 final AVTransportService avTransportService,
									 final AudioRenderingControlService audioRenderingControlService,
									 DeviceDetails deviceDetails) {

		// 创建失败的服务在数组中保持为 null
		LocalService[] localServices = new LocalService[3];
		// Each service has its own try, so a failed annotation read for one service does not stop
		// the next from being built.
		try {
			//创建ConnectionManagerService服务
			LocalService<ConnectionManagerService> connectionManagerServiceLocalService = binder.read(ConnectionManagerService.class);
			// Overriding createServiceInstance makes the manager hand out the instance built in
			// prepareDevice, so UPnP actions reach the object that holds the receiver callback.
			connectionManagerServiceLocalService.setManager(
					new DefaultServiceManager<ConnectionManagerService>(connectionManagerServiceLocalService, ConnectionManagerService.class) {
						@Override
						protected ConnectionManagerService createServiceInstance() {
							return connectionManagerService;
						}
					}
			);
			localServices[0] = connectionManagerServiceLocalService;
		} catch (Exception e) {
			e.printStackTrace();
		}

		//创建AVTransportService服务
		LocalService<AVTransportService> avTransportServiceLocalService = binder.read(AVTransportService.class);
		// LastChangeAwareServiceManager with the AV transport parser lets transport state changes
		// go to subscribers as LastChange events.
		avTransportServiceLocalService.setManager(
				new LastChangeAwareServiceManager<AVTransportService>(avTransportServiceLocalService, new AVTransportLastChangeParser()) {
					@Override
					protected AVTransportService createServiceInstance() {
						return avTransportService;
					}
				}
		);
		localServices[1] = avTransportServiceLocalService;

		//创建AudioRenderingControlService服务
		try {
			LocalService<AudioRenderingControlService> audioRenderingControlServiceLocalService = binder.read(AudioRenderingControlService.class);
			// Same pattern with the rendering control parser, so rendering control state changes
			// also go out as LastChange events.
			audioRenderingControlServiceLocalService.setManager(
					new LastChangeAwareServiceManager<AudioRenderingControlService>(audioRenderingControlServiceLocalService, new RenderingControlLastChangeParser()) {
						@Override
						protected AudioRenderingControlService createServiceInstance() {
							return audioRenderingControlService;
						}
					}
			);
			localServices[2] = audioRenderingControlServiceLocalService;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 取得设备唯一标识
		DeviceIdentity deviceIdentity = new DeviceIdentity(uniqueSystemIdentifier());  // 独特标识
		// 媒体渲染器设备类型
		UDADeviceType type = new UDADeviceType("MediaRenderer", 1);

		// Fallback only; prepareDevice, the caller in this class, passes its own details, which
		// also carry the DLNA document and capability lists.
		if (deviceDetails == null) {
			// 在这里定义好设备名称，厂商等信息
			deviceDetails = new DeviceDetails(
					Build.MODEL, //设备名称
					new ManufacturerDetails(Build.MANUFACTURER),
					new ModelDetails(
							DEFAULT_MODEL_NAME,
							DEFAULT_MODEL_DESCRIPTION,
							DEFAULT_MODEL_NUMBER
					)
			);
		}
		// On ValidationException localDevice keeps its earlier value, which is null on the first
		// start.
		try {
			//建立 Localdevice，    LocalService
			localDevice = new LocalDevice(deviceIdentity, type, deviceDetails, localServices);
		} catch (ValidationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 创建手机设备id 唯一标识
	 * @return
	 */
	private UDN uniqueSystemIdentifier() {
		// Derives a UDN from a random UUID saved in private preferences, so the renderer keeps the
		// same identity across restarts as long as that preference survives.
		StringBuilder sb = new StringBuilder();
		SharedPreferences sharedPreferences = context.getSharedPreferences("systemIdentity", Context.MODE_PRIVATE);
		String SystemIdentityKey = sharedPreferences.getString("SystemIdentityKey", "");
		// On first run, or when the stored key is empty, a new random UUID is made and committed
		// synchronously before it is used.
		if (TextUtils.isEmpty(SystemIdentityKey)) {
			SystemIdentityKey = UUID.randomUUID().toString();
			SharedPreferences.Editor edit = sharedPreferences.edit();
			edit.putString("SystemIdentityKey", SystemIdentityKey);
			edit.commit();
		}
		try {
			// A UUID string is plain ASCII, so re-reading its bytes as UTF-8 yields the same text
			// as the key.
			sb.append(new String(SystemIdentityKey.getBytes(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			//使用128位MD5 算法计算设备id
			byte[] bytes = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
			// High 64 bits: the MD5 digest read as a negative BigInteger, cut by longValue to its
			// low 64 bits; low 64 bits: the key's 32-bit String hash, sign-extended to a long.
			return new UDN(new UUID(
					new BigInteger(-1, bytes).longValue(),  //最高有效位
					SystemIdentityKey.hashCode() //最低有效位
			));
		} catch (Exception e) {
			// A missing MD5 or UTF-8 support becomes an unchecked exception, so this method never
			// returns null.
			throw new RuntimeException(e);
		}
	}

	/**
	 * 添加当前设备到局域网中
	 */
	protected void addDeviceToLAN() {
		// Registers only when createLocalServices produced a device.
		LocalDevice localDevice = getDevice();
		if (localDevice != null) {
			//把该设备添加到注册表中
			upnpService.getRegistry().addDevice(localDevice);
		}
	}

	/**
	 * Null until a connected binding has run prepareDevice and the device has passed validation.
	 */
	public LocalDevice getDevice() {
		return localDevice;
	}

	/**
	 * Uses deviceName and onReceiverMessageCallback as they stand when the binding connects, so
	 * the values set in startDLNAService before binding are the ones used.
	 */
	protected void prepareDevice() {
		registryListener = new DefaultRegistryListener();

		final AVTransportService avTransportService = new AVTransportService(onReceiverMessageCallback);
		//连接管理 、保存 服务
		final ConnectionManagerService connectionManagerService = new ConnectionManagerService();

		final AudioRenderingControlService audioRenderingControlService = new AudioRenderingControlService(onReceiverMessageCallback);

		//创建手机端相关服务
		createLocalServices(connectionManagerService, avTransportService, audioRenderingControlService,
				new DeviceDetails(deviceName,
						new ManufacturerDetails(Build.MANUFACTURER),
						new ModelDetails(
								DEFAULT_MODEL_NAME,
								DEFAULT_MODEL_DESCRIPTION,
								DEFAULT_MODEL_NUMBER
						),
						new DLNADoc[]{
								new DLNADoc("DMR", DLNADoc.Version.V1_5),
						},
						new DLNACaps(new String[]{
								"av-upload", "image-upload", "audio-upload"
						})
				)
		);
		// Shares the AV transport's LastChange object with the receive-message delegate, the same
		// delegate whose media state sync listener syncMediaPlayState and updatePlayProgress call.
		SystemReceiveMessageImp.SystemReceiveMessageDelegate.getInstance().getSystemReceiveMessage()
				.setLastChange(avTransportService.getLastChange());

		//设备监听
		registryDeviceListener();
		// The listener is added first, so it is already attached when the device enters the
		// registry.
		addDeviceToLAN();
	}

	protected void registryDeviceListener() {
		if (registryListener != null && upnpService != null) {
			//添加一个监听注册表
			upnpService.getRegistry().addListener(registryListener);
		}
	}

	/**
	 * 在局域网搜索可用设备
	 */
	protected void searchDevice() {
		// Without a bound service there is no control point, so the search is skipped.
		if (upnpService == null) {
			return;
		}
		//在局域网中搜索设备
		upnpService.getControlPoint().search();
	}

	/**
	 * 获取 upnp 服务
	 */
	private final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// A null binder is logged and device preparation is skipped.
			DLNAInterfaceImp.this.upnpService = (AndroidUpnpService) service;
			if (DLNAInterfaceImp.this.upnpService == null) {
				AppLogger.error("start upnp service err.");
				return;
			}

			AppLogger.info("start upnp service.");
			// Get ready for future device advertisements
			prepareDevice();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Android calls this when the bound service is lost, not on unbindService;
			// prepareDevice runs again only on a new onServiceConnected.
			DLNAInterfaceImp.this.upnpService = null;
		}
	};

	//------------------------------------- 以上 dlna 手机端初始化 ---------------------------------
	
	/**
	 * 启动 DLNA 设备端 服务
	 */
	@Override
	public void startDLNAService(String deviceName, OnReceiverMessageCallback onReceiverMessageCallback) {
		// Example: with model M, a first call naming Living Room sets that name; a later call
		// naming Bedroom leaves it, since Living Room no longer matches M. A null or empty name
		// keeps M.
		if (Build.MODEL.equalsIgnoreCase(this.deviceName) && !TextUtils.isEmpty(deviceName)) {
			this.deviceName = deviceName;
		}
		// The first non-null callback is kept; later ones are ignored, even after stopDLNAService.
		if (this.onReceiverMessageCallback == null && onReceiverMessageCallback != null) {
			this.onReceiverMessageCallback = onReceiverMessageCallback;
		}
		Intent intent = new Intent(context, FastCastUpnpService.class);
		// BIND_AUTO_CREATE creates the service if it is not running; setup then continues
		// asynchronously in onServiceConnected.
		context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * 停止 DLNA 服务
	 */
	@Override
	public void stopDLNAService(){
		try {
			// Unbinds only while a service is held, so stopping before the connection arrives does
			// nothing.
			if (upnpService != null) {
				context.unbindService(serviceConnection);
			}
		} catch (Exception e) {
			// unbindService throws IllegalArgumentException for a connection it does not know; in
			// that case the UPnP stack is shut down through the held service instead.
			if (e instanceof IllegalArgumentException) {
				Log.e("devtag", "stopDLNAService: xxx");
				if (upnpService != null && upnpService.get() != null) {
					upnpService.get().shutdown();
				}
			}
			e.printStackTrace();
		}
	}
	
	@Override
	public void syncMediaPlayState(MediaState mediaState) {
		SystemReceiveMessageImp.SystemReceiveMessageDelegate systemReceiveMessageDelegate =
				SystemReceiveMessageImp.SystemReceiveMessageDelegate.getInstance();
		IMediaStateSyncListener listener =
				systemReceiveMessageDelegate.getSystemReceiveMessage().getMediaStateSyncListener();
		// Each state maps to one listener call; a null mediaState throws NullPointerException at
		// the switch.
		switch (mediaState) {
		case START:
			listener.start();
			break;
		case PAUSE:
			listener.pause();
			break;
		case STOP:
			listener.stop();
			break;
		case END_OF_MEDIA:
			listener.endOfMedia();
			break;
		}
	}

	@Override
	public void updatePlayProgress(int currentPosition, int duration) {
		// Example: position 120 with duration 100 is dropped; 100 and 100, or 0 and 0, still go
		// through.
		if (currentPosition > duration) {
			return;
		}
		SystemReceiveMessageImp.SystemReceiveMessageDelegate systemReceiveMessageDelegate =
				SystemReceiveMessageImp.SystemReceiveMessageDelegate.getInstance();
		IMediaStateSyncListener listener =
				systemReceiveMessageDelegate.getSystemReceiveMessage().getMediaStateSyncListener();
		listener.positionChanged(currentPosition);
		listener.durationChanged(duration);
	}
	//-------------------------------- 以上 控制端结束运行，停止，同步媒体数据处理 ---------------------------
}
