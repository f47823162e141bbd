/*
 * Maps common network exceptions to fixed user-facing texts and otherwise falls back to the
 * exception's own message, which may be null.
 */
package com.dorvonix.mys.util;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class NetWorkUtil {

    public static String getNetworkErrorTip(Throwable e) {
        // A refused connection and a failed host lookup get the same text.
        if (e instanceof ConnectException || e instanceof UnknownHostException) {
            return "网络连接失败，请检查网络";
        }
        if (e instanceof SocketTimeoutException) {
            return "网络连接超时，请稍后重试";
        }
        return e.getMessage();
    }
}
