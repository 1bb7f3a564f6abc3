/*
 * Gson target for the OTA check's JSON; fields missing from the answer keep their defaults, null
 * or 0.
 */
package com.apps.appupgrede.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The OTA server's answer to an upgrade check: the newest version of the product, if any.
 */
public class OtaResultBean {
    /** Null when the server has no version of the product. */
    public Upgrade upgrade;

    public static class Upgrade {
        public String version;
        /**
         * Maps the JSON key version_code; the other fields are matched by their own names.
         */
        @SerializedName("version_code")
        public int versionCode;
        /** Where the APK is downloaded from. */
        public String url;
        /** The APK's size in bytes. */
        public long size;
    }
}
