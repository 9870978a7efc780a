/*
 * Reports connectivity from the active network. getNetWorkStatus tells WIFI apart from other
 * links, and isNetworkAvailable folds both into 1.
 */
package com.dorlevel.jkka.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {

    /**
     * @return 1 有已连接的网络，0 无网络
     */
    public static int isNetworkAvailable(Context context) {
        return getNetWorkStatus(context) == 0 ? 0 : 1;
    }

    /**
     * @return 1 WIFI，2 其他网络，0 无网络
     */
    public static int getNetWorkStatus(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, counts as 0.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }
}
