/*
 * Reads the stored default Google sign-in account from the app's "com.google.android.gms.signin"
 * shared preferences through one process-wide instance. b() reads an id under
 * "defaultGoogleSignInAccount", then reads "googleSignInAccount:<id>" and hands that string to
 * GoogleSignInAccount.s. It returns null when either value is missing or a JSONException is
 * thrown. A static lock guards creating the instance, and a per-instance lock guards each
 * preference read.
 */
package com.google.android.gms.auth.api.signin.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.internal.q;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

import org.json.JSONException;

public class a_2 {
    private static final Lock c;
    @GuardedBy("sLk")
    private static a_2 d;
    private final Lock a;
    @GuardedBy("mLk")
    private final SharedPreferences b;

    static {
        c = new ReentrantLock();
    }

    private a_2(Context context) {
        super();
        this.a = new ReentrantLock();
        this.b = context.getSharedPreferences("com.google.android.gms.signin", 0);
    }

    public static a_2 a(Context context) {
        q.j(context);
        c.lock();
        try {
            if (a_2.d == null) {
                // Built from the application context so the shared instance does not keep a
                // shorter-lived context alive.
                a_2.d = new a_2(context.getApplicationContext());
            }
            return a_2.d;
        } finally {
            c.unlock();
        }
    }

    private static String c(String s, String s2) {
        // Joins with a colon, e.g. ("googleSignInAccount", "42") gives "googleSignInAccount:42";
        // the buffer is sized to both lengths plus one.
        int i = String.valueOf(s).length();
        return new StringBuilder(i + 1 + String.valueOf(s2).length()).append(s).append(":").append(s2).toString();
    }

    @Nullable
    private final GoogleSignInAccount d(String key) {
        // A null or empty id means no default is stored, so no second read is made.
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        key = this.e(a_2.c("googleSignInAccount", key));
        if (key != null) {
            try {
                return GoogleSignInAccount.s(key);
            } catch (JSONException ex) {
                return null;
            }
        }
        return null;
    }

    @Nullable
    private final String e(String key) {
        this.a.lock();
        try {
            return this.b.getString(key, null);
        } finally {
            this.a.unlock();
        }
    }

    @Nullable
    public GoogleSignInAccount b() {
        return d(e("defaultGoogleSignInAccount"));
    }
}
