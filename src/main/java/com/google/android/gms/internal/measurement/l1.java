/*
 * Content observer that calls s1.g() on every change, ignoring both constructor arguments and
 * passing no handler.
 */
package com.google.android.gms.internal.measurement;

import android.database.ContentObserver;
import android.os.Handler;

final class l1 extends ContentObserver {

    l1(j1 owner, Handler handler) {
        super(null);
    }

    @Override
    public final void onChange(boolean selfChange) {
        s1.g();
    }
}
