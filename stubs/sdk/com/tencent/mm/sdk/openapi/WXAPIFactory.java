// Stand-in for the WeChat SDK: WeChat counts as not installed unless a test calls setSignedInCode;
// then a sign-in request opens the app's wxapi.WXEntryActivity with that code, as WeChat would.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {
    private static final String EXTRA_CODE = "wxapi_sendauth_code";

    private static volatile String signedInCode;

    private WXAPIFactory() {
    }

    /** Test hook: the code the next WeChat sign-in hands back; null means WeChat is not installed. */
    public static void setSignedInCode(String code) {
        signedInCode = code;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXApi(context);
    }

    private static class WXApi implements IWXAPI {
        private final Context context;

        WXApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean isWXAppInstalled() {
            return signedInCode != null;
        }

        @Override
        public boolean registerApp(String appId) {
            return isWXAppInstalled();
        }

        @Override
        public boolean sendReq(BaseReq req) {
            String code = signedInCode;
            if (code == null) {
                return false;
            }
            Intent intent = new Intent();
            intent.setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
            intent.putExtra(EXTRA_CODE, code);
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (!intent.hasExtra(EXTRA_CODE)) {
                return false;
            }
            SendAuth.Resp resp = new SendAuth.Resp();
            // Always success, unlike WeChat, which can also report a cancelled or denied sign-in.
            resp.errCode = BaseResp.ErrCode.ERR_OK;
            resp.code = intent.getStringExtra(EXTRA_CODE);
            handler.onResp(resp);
            return true;
        }
    }
}
