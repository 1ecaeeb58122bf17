// Stand-in for the QQ sign-in SDK: the error a QQ call reports (the app reads nothing of it).
package com.tencent.tauth;

/**
 * Empty here, unlike the SDK class, which carries errorCode and errorMessage.
 */
public class UiError {
}
