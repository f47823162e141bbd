/*
 * The progress dialog lives as long as the request: it is shown in onStart before the request runs
 * and closed on onCompleted or onError, while onNext is only forwarded.
 */
package com.dorvonix.mys.network;

import android.app.ProgressDialog;
import android.content.Context;

import rx.Subscriber;

/**
 * 把请求的各个事件交给 callback；showDialog 为 true 时请求期间显示进度框
 */
public class MySubcriber<T> extends Subscriber<T> {

    private final Context context;
    private final HttpResultCallback<T> callback;
    private final boolean showDialog;
    private final String message;
    /**
     * Set only when showDialog is true, otherwise it stays null, which dismiss() checks.
     */
    private ProgressDialog dialog;

    public MySubcriber(Context context, HttpResultCallback<T> callback, boolean showDialog, String message) {
        this.context = context;
        this.callback = callback;
        this.showDialog = showDialog;
        this.message = message;
    }

    /**
     * Rx calls onStart on the subscribing thread before the request starts, so ProgressDialog.show
     * needs that thread to have a Looper, normally the main thread.
     */
    @Override
    public void onStart() {
        if (showDialog) {
            dialog = ProgressDialog.show(context, null, message);
        }
        callback.onStart();
    }

    @Override
    public void onCompleted() {
        dismiss();
        callback.onCompleted();
    }

    @Override
    public void onError(Throwable e) {
        dismiss();
        callback.onError(e);
    }

    /**
     * Leaves the dialog up; only the terminal events close it.
     */
    @Override
    public void onNext(T t) {
        callback.onNext(t);
    }

    private void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
