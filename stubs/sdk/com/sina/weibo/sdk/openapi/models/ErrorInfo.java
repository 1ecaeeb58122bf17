// Stand-in for the Weibo sign-in SDK: the error a Weibo open API call replies with, shown as its message.
package com.sina.weibo.sdk.openapi.models;

public class ErrorInfo {
    private final String message;

    private ErrorInfo(String message) {
        this.message = message;
    }

    public static ErrorInfo parse(String message) {
        return new ErrorInfo(message);
    }

    @Override
    public String toString() {
        return message;
    }
}
