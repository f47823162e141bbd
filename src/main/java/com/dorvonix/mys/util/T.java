/*
 * Uses the application object as the Context, so these work once App.onCreate has run;
 * showNetworkError toasts NetWorkUtil's text for the exception.
 */
package com.dorvonix.mys.util;

import com.dorvonix.mys.App;

/**
 * 不需要传 Context 的 Toast
 */
public class T {

    public static void showShort(String message) {
        ToastUtil.showShort(App.getInstance(), message);
    }

    public static void showNetworkError(Throwable e) {
        showShort(NetWorkUtil.getNetworkErrorTip(e));
    }
}
