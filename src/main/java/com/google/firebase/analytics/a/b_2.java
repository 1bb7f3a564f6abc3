/*
 * Lazily creates one process-wide wrapper around an AppMeasurement instance, using double-checked
 * locking on the class over a volatile field. When firebaseApp.q() is true, it also subscribes to
 * com.google.firebase.a_2 events and puts firebaseApp.p() into the creation bundle as
 * dataCollectionDefaultEnabled.
 */
package com.google.firebase.analytics.a;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.internal.q;
import com.google.android.gms.measurement.AppMeasurement;
import com.google.firebase.c_2;
import com.google.firebase.e.d_2;

public class b_2  implements a_2{

  private static volatile a_2 b;
  private final AppMeasurement a;


  private b_2(AppMeasurement appMeasurement) {
    q.j(appMeasurement);
    this.a = appMeasurement;
  }

  public static a_2 a(c_2 firebaseApp,
      Context context, d_2 subscriber) {
    q.j(firebaseApp);
    q.j(context);
    q.j(subscriber);
    q.j(context.getApplicationContext());
    if (b == null) {
      synchronized (b_2.class) {
        if (b == null) {
          Bundle bundle = new Bundle(1);
          if (firebaseApp.q()) {
            // Runnable::run runs each handler on the publishing thread, and the handler passes the
            // event's flag to the wrapped instance's c method.
            subscriber.b(
                com.google.firebase.a_2.class,
                Runnable::run,
                event ->
                    {
                      boolean enable = ((com.google.firebase.a_2) event.a()).a;
                      // Taking the class lock makes a handler on another thread wait until the
                      // outer block has assigned b.
                      synchronized (b_2.class) {
                        ((b_2) b_2.b)
                            .a.c(enable);
                      }
                    });
            bundle.putBoolean("dataCollectionDefaultEnabled", firebaseApp.p());
          }
          b =
              new b_2(
                  AppMeasurement.a(context, bundle));

        }
      }
    }
    return b;
  }


}
