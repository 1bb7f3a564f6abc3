package com.jalvivo.lipin.dlna.dmr.instance;

import android.content.Context;

/** Pending (issue 6). */
public final class LiDMR {
    public static LiDMR getInstance(Context context) {
        return new LiDMR();
    }

    public void bind() {
    }

    public void unbind() {
    }
}
