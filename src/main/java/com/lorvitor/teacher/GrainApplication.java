/*
 * Process-wide holder that Android creates before any activity. onCreate stores this object in a
 * static field and builds one network, account and cache manager, one Gson and one WeChat API
 * handle. The rest of the app reaches them through getInstance() and the getters. Nothing here is
 * rebuilt later, so every caller shares the same instances for the life of the process.
 */
package com.lorvitor.teacher;

import android.app.Application;

import com.google.gson.Gson;
import com.lorvitor.teacher.manager.AccountManager;
import com.lorvitor.teacher.manager.CacheManager;
import com.lorvitor.teacher.manager.NetworkManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class GrainApplication extends Application {

    public static final String WX_APP_ID = "wx_app_id";
    public static final String APP_SECRET = "wx_app_secret";
    public static final String WB_APP_KEY = "wb_app_key";
    public static final String QQ_APP_ID = "qq_app_id";

    public static IWXAPI iwxapi;
    /**
     * These are public and static, and nothing in this class writes them, so any value set
     * elsewhere lasts only as long as the process.
     */
    public static String access_token;
    public static String refresh_token;

    /**
     * Set in onCreate, so getInstance() returns null if it is called before the framework has
     * created the application.
     */
    private static GrainApplication instance;

    private AccountManager accountManager;
    private NetworkManager networkManager;
    private CacheManager cacheManager;
    private Gson gson;

    public static GrainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        networkManager = new NetworkManager(this);
        accountManager = new AccountManager();
        cacheManager = new CacheManager();
        gson = new Gson();
        // The WeChat handle is static, so code can use it without going through getInstance(); it
        // is created with WX_APP_ID.
        iwxapi = WXAPIFactory.createWXAPI(this, WX_APP_ID);
    }

    public AccountManager getAccountManager() {
        return accountManager;
    }

    public NetworkManager getNetworkManager() {
        return networkManager;
    }

    public CacheManager getCacheManager() {
        return cacheManager;
    }

    public Gson getGson() {
        return gson;
    }
}
