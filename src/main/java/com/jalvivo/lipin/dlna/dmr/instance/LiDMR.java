/*
 * Keeps one shared renderer object that publishes this Android device on the network as a DLNA
 * media renderer, built through Cling's device metadata types. getInstance creates it lazily, and
 * initDevice then builds a DMRServer once, wiring one player control into the AV transport and
 * audio rendering services. release drops the singleton so a later getInstance starts fresh. The
 * remote device added and removed callbacks only log the device.
 */
package com.jalvivo.lipin.dlna.dmr.instance;

import android.content.Context;
import android.os.Build;

import model.DeviceConfig;
import state.AppState;
import app.log.AppLogger;

import com.jalvivo.lipin.dlna.bean.DeviceItem;
import com.jalvivo.lipin.dlna.dmr.action.LiMediaPlayerControl;
import com.jalvivo.lipin.dlna.dmr.support.avtransport.LiAVTransportService;
import com.fennolor.fastscreen.dlna.dmr.XConnectionManagerService;
import com.jalvivo.lipin.dlna.dmr.support.renderingcontrol.LiAudioRenderingControlService;
import com.jalvivo.lipin.dlna.model.DMRServer;

import java.util.ArrayList;

import org.fourthline.cling.model.meta.DeviceDetails;
import org.fourthline.cling.model.meta.ManufacturerDetails;
import org.fourthline.cling.model.meta.ModelDetails;
import org.fourthline.cling.model.types.DLNACaps;
import org.fourthline.cling.model.types.DLNADoc;
import org.fourthline.cling.model.types.UnsignedIntegerFourBytes;

public class LiDMR extends AbsDMR {

    private static LiDMR instance = null;

    protected String TAG = LiDMR.class.getSimpleName();

    protected ArrayList<DeviceItem> deviceList = new ArrayList<>();

    private LiDMR(Context context) {
        super(context);
    }

    /**
     * The context given on the first call is the one kept, and later calls ignore their argument
     * until release clears the instance.
     */
    public static LiDMR getInstance(Context context) {
        if (instance == null) {
            instance = new LiDMR(context);
        }
        return instance;
    }

    @Override
    public void clearDevices() {
        // This null check is needed because release sets deviceList to null, so calling
        // clearDevices afterwards does nothing instead of throwing.
        if (null != deviceList) {
            deviceList.clear();
        }
    }

    @Override
    public void initDevice() {
        AppLogger.log(TAG, "进入initDevice本机设置为DMR");
        // This guard makes initDevice build the server at most once. Repeated calls only write the
        // entry and exit log lines.
        if (dmrServer == null) {
            try {
                // Instance ID 0 names a single player instance, and the same LiMediaPlayerControl
                // backs both the AV transport and the rendering control service.
                UnsignedIntegerFourBytes instanceID = new UnsignedIntegerFourBytes(0);
                LiMediaPlayerControl liMediaPlayerControl = new LiMediaPlayerControl(instanceID, mContext);
                // Manufacturer
                String manufacturer = Build.MANUFACTURER;
                // Model Name
                String modelName = Build.MODEL;
                // Stored server info supplies the advertised name. If it is null, the name falls
                // back to the device model, so a phone whose Build.MODEL is "ABC-1" shows up to
                // controllers as "ABC-1".
                DeviceConfig mDevice = AppState.getServerInfo();
                String friendlyName = null;
                if (mDevice != null) {
                    friendlyName = mDevice.getName();
                } else {
                    friendlyName = modelName;
                }
                XConnectionManagerService liConnectionManagerService = new XConnectionManagerService();
                LiAVTransportService liAVTransportService = new LiAVTransportService(liMediaPlayerControl);
                LiAudioRenderingControlService liAudioRenderingControlService = new LiAudioRenderingControlService(liMediaPlayerControl);
                ManufacturerDetails manufacturerDetails = new ManufacturerDetails(manufacturer);
                ModelDetails modelDetails = new ModelDetails(
                        "LPClingDLNA-MediaRenderer",
                        "LPClingDLNA MediaRenderer for Android",
                        "v1",
                        "http://4thline.org/projects/cling/mediarenderer/");
                DLNADoc[] dlnaDocs = {new DLNADoc("DMR", DLNADoc.Version.V1_5),};
                DLNACaps dlnaCaps = new DLNACaps(new String[]{"av-upload",
                        "image-upload", "audio-upload"});
                DeviceDetails deviceDetails = new DeviceDetails(friendlyName,
                        manufacturerDetails, modelDetails, dlnaDocs, dlnaCaps);
                // The service classes and their instances are passed in the same order: connection
                // manager, AV transport, then rendering control.
                dmrServer = new DMRServer(XConnectionManagerService.class, LiAVTransportService.class, LiAudioRenderingControlService.class, liConnectionManagerService, liAVTransportService, liAudioRenderingControlService, null, null, deviceDetails);
            } catch (Exception e) {
                AppLogger.error(TAG, "Create MediaRenderer failed: " + e);
                // dmrServer is assigned as the last step of the try, so on failure it stays null,
                // the detail logging below is skipped, and the next initDevice call retries the
                // build.
                return;
            }
            AppLogger.log(TAG, "Create MediaRenderer....");
            AppLogger.log(TAG, "udn: " + dmrServer.getUdn().getIdentifierString());
            AppLogger.log(TAG, "FriendlyName: " + dmrServer.getDeviceDetails().getFriendlyName());
            AppLogger.log(TAG, "ManufacturerDetails: " + dmrServer.getDeviceDetails().getManufacturerDetails().getManufacturer());
            AppLogger.log(TAG, "ModelName: " + dmrServer.getDeviceDetails().getModelDetails().getModelName());
            AppLogger.log(TAG, "ModelDescription: " + dmrServer.getDeviceDetails().getModelDetails().getModelDescription());
            AppLogger.log(TAG, "ModelNumber: " + dmrServer.getDeviceDetails().getModelDetails().getModelNumber());
        }
        AppLogger.log(TAG, "退出initDevice本机设置为DMR");
    }

    @Override
    public void release() {
        super.release();
        // Clearing the static reference makes the next getInstance build a new LiDMR with the
        // caller's context, while deviceList on this object becomes null.
        instance = null;
        deviceList = null;
    }

    @Override
    public void remoteDeviceAddedLogic(DeviceItem device) {
        AppLogger.log(TAG, "进入remoteDeviceAddedLogic");
        // Neither callback adds to or removes from deviceList. They only log the device when it is
        // not null.
        if (device != null) {
            AppLogger.log(TAG, "device:" + device);
        }
        AppLogger.log(TAG, "退出remoteDeviceAddedLogic");
    }

    @Override
    public void remoteDeviceRemovedLogic(DeviceItem device) {
        AppLogger.log(TAG, "进入remoteDeviceRemovedLogic");
        if (device != null) {
            AppLogger.log(TAG, "device:" + device);
        }
        AppLogger.log(TAG, "退出remoteDeviceRemovedLogic");
    }
}
