/*
 * Defines the analytics event ids and sends them to Umeng. onEvent passes the context and id
 * unchanged to MobclickAgent.onEvent. Each constant's value equals its own name, so that text is
 * the id that gets recorded.
 */
package com.lorvitor.teacher.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class Umeng {

    /**
     * 微信登陆
     */
    public static final String WECHAT_LOGIN = "WECHAT_LOGIN";

    /**
     * QQ登陆
     */
    public static final String QQ_LOGIN   = "QQ_LOGIN";
    /**
     * 微博登陆
     */
    public static final String WEIBO_LOGIN = "WEIBO_LOGIN";

    /**
     * 打开应用
     */
   public static final String OPEN_APP = "OPEN_APP";

    /**
     * 注册方式
     */
    public static final String REGISTER = "REGISTER";

    /**
     * 登陆方式
     */
    public static final String LOGIN = "LOGIN";

    /**
     * As with the constants above, changing a value would record later events under a different
     * id.
     */
    public static final String EXIT_APP = "EXIT_APP";

    public static final String EXIT_ACCOUNT = "EXIT_ACCOUNT";

    public static final String READ_ARTICLE = "READ_ARTICLE";

    public static final String DO_EXAM = "DO_EXAM";

    /**
     * Any string may be passed as the id. The constants keep callers using the same spelling for
     * each event.
     */
    public static void onEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }
}
