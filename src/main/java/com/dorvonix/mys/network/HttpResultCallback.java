/*
 * Mirrors Subscriber's four events, so screens can react without extending Rx types.
 */
package com.dorvonix.mys.network;

public interface HttpResultCallback<T> {

    void onStart();

    void onCompleted();

    void onError(Throwable e);

    void onNext(T t);
}
