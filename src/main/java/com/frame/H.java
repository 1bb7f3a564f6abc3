/*
 * Holds the library's shared state in statics: the application, the list of candidate servers, and
 * the two managers. Ext.init must run first. It stores the application and the servers, then asks
 * the managers' implementations to register themselves, and UpdateMangerImpl does so through
 * Ext.setUpdateManger. Until init runs, app() and the getters for the managers return null.
 */
package com.frame;

import android.app.Application;

import com.frame.ip.IPMangerImpl;
import com.frame.update.UpdateMangerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The library's entry: the application, the list of backend servers and the managers. The
 * application calls {@link Ext#init} in its onCreate.
 */
public final class H {
    private static Application app;
    private static final List<String> ips = new ArrayList<>();
    private static IPManger ipManger;
    private static UpdateManger updateManger;

    private H() {
    }

    public static class Ext {
        /** Sets the application and the candidate servers (each ends with "/"). */
        public static void init(Application application, List<String> serverList) {
            // Sets the application before the managers register, because they read H.app() when
            // they run.
            app = application;
            // Clears the list first, so a second init replaces the servers instead of adding to
            // them.
            ips.clear();
            ips.addAll(serverList);
            IPMangerImpl.registerInstance();
            UpdateMangerImpl.registerInstance();
        }

        public static void setIpManger(IPManger manger) {
            ipManger = manger;
        }

        public static void setUpdateManger(UpdateManger manger) {
            updateManger = manger;
        }
    }

    public static Application app() {
        return app;
    }

    public static List<String> getIps() {
        // Returns the live list itself. Changes made through it affect every reader.
        return ips;
    }

    public static IPManger getIPManger() {
        return ipManger;
    }

    public static UpdateManger getUpdateManger() {
        return updateManger;
    }
}
