// Stand-in for the Weibo sign-in SDK: the error a Weibo open API call replies with.
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorInfo {
    public String error;
    public String error_code;

    public static ErrorInfo parse(String json) {
        ErrorInfo info = new ErrorInfo();
        if (json == null) {
            return info;
        }
        try {
            JSONObject object = new JSONObject(json);
            info.error = object.optString("error");
            info.error_code = object.optString("error_code");
        } catch (JSONException e) {
            info.error = json;
        }
        return info;
    }

    @Override
    public String toString() {
        return "error_code: " + error_code + ", error: " + error;
    }
}
