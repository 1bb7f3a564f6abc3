/*
 * Serializable callback whose list hook does nothing unless a subclass overrides it.
 */
package com.fennolor.fastscreen.tv.socket;

import java.io.Serializable;
import java.util.List;

public  class AppListCallback implements Serializable {

    public void onAppListReceived(List<AppInfo> appList){
    }
}
