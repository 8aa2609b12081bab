/*
 * Listener with one method that receives a single value of type T.
 */
package com.ralbenor.ixtero.utils;

/**
 * 可设定回调的接口(回调监听)
 */
public interface Callback<T> {
    public void onCallback(T t);
}
