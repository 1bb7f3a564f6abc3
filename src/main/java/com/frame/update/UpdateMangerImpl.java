/*
 * Builds the version-check URL from a server base, the fixed API path and the app's package name,
 * then passes it to CheckUpdateHelp.check. The response only logs the outcome. registerInstance
 * makes one shared instance and gives it to H, so H.getUpdateManger returns it.
 */
package com.frame.update;

import com.frame.H;
import com.frame.UpdateManger;
import com.frame.common.utils.LogUtil;
import com.frame.update.listener.Response;

/**
 * Asks the picked server for the app's newest version; CheckUpdateHelp opens the update dialog
 * when it is newer.
 */
public class UpdateMangerImpl implements UpdateManger {
    /**
     * A base of "S/" gives "S/api/getAppDownloadURL.json?app_package_name=" followed by the
     * package name.
     */
    private static final String PATH = "api/getAppDownloadURL.json?app_package_name=";
    private static UpdateMangerImpl instance;
    private DialogButtonListener mDialogButtonListener;

    public static synchronized void registerInstance() {
        if (instance == null) {
            instance = new UpdateMangerImpl();
        }
        // Registers with H on every call, even when the instance already exists.
        H.Ext.setUpdateManger(instance);
    }

    @Override
    public void update(String ip) {
        // H.app() must be set first, which H.Ext.init does before it calls registerInstance.
        CheckUpdateHelp.check(ip + PATH + H.app().getPackageName(), new Response<String>() {
            @Override
            public void onError(String err) {
                LogUtil.v(err);
            }

            @Override
            public void onSuccess(String result) {
                LogUtil.v(result);
            }
        });
    }

    @Override
    public void setDialogButtonListener(DialogButtonListener listener) {
        mDialogButtonListener = listener;
    }

    @Override
    public DialogButtonListener getDialogButtonListener() {
        return mDialogButtonListener;
    }
}
