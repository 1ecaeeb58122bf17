/*
 * Answers connectivity questions from ConnectivityManager's active network, using a Context kept
 * in a static field that the constructor sets. isConnected, isWifiConnected and isMobileConnected
 * all go through getActiveNetWorkInfo, so until an instance is constructed every check returns
 * false. showNetWorkFailToast shows the network-failure string from the application's resources.
 */
package com.lorvitor.teacher.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorvitor.teacher.GrainApplication;
import com.lorvitor.teacher.R;
import com.lorvitor.teacher.utils.Toaster;

public class NetworkManager {
    public String TAG = this.getClass().getName();
    /**
     * Shared by all static methods; each construction replaces it, so the most recently passed
     * Context is the one used.
     */
    private static Context context;

    public NetworkManager(Context context) {
        NetworkManager.context = context;
    }

    /**
     * True only for a connected Wi-Fi or mobile network. Any other connected type returns false,
     * as does having no active network.
     */
    public static boolean isConnected() {
        boolean isConnected = false;
        NetworkInfo activeNetwork = getActiveNetWorkInfo(context);
        if (activeNetwork == null) {
            return isConnected;
        } else if (activeNetwork.isConnected()) {
            int type = activeNetwork.getType();
            if (type==ConnectivityManager.TYPE_WIFI || type==ConnectivityManager.TYPE_MOBILE) {
                isConnected = true;
            }
        }
        return isConnected;
    }

    public static boolean isWifiConnected() {
        boolean isWifiConnected = false;
        NetworkInfo activeNetwork = getActiveNetWorkInfo(context);
        if (activeNetwork == null) {
            return isWifiConnected;
        } else {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI && activeNetwork.isConnected()) {
                isWifiConnected = true;
            }
        }
        return isWifiConnected;
    }

    public static boolean isMobileConnected() {
        boolean isMobileConnected = false;
        NetworkInfo activeNetwork = getActiveNetWorkInfo(context);
        if (activeNetwork == null) {
            return isMobileConnected;
        } else {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE && activeNetwork.isConnected()) {
                isMobileConnected = true;
            }
        }
        return isMobileConnected;
    }

    /**
     * Returns null when no context is set, when the system service is unavailable, or when no
     * network is active; callers treat null as not connected.
     */
    private static NetworkInfo getActiveNetWorkInfo(Context context) {
        NetworkInfo activeNetworkInfo = null;
        if (context != null) {
            ConnectivityManager connectManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectManager != null) {
                activeNetworkInfo = connectManager.getActiveNetworkInfo();
            }
        }
        return activeNetworkInfo;
    }

    public static void showNetWorkFailToast() {
        Toaster.show(GrainApplication.getInstance().getString(R.string.toast_net_work_disable));
    }
}
