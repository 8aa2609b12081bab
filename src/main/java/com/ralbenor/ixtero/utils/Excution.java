/*
 * Contract with two no-argument hooks, longExcute and uiUpdate, both returning nothing.
 */
package com.ralbenor.ixtero.utils;

/**
 * action回调接口
 * */
public interface Excution {
    void longExcute();
    void uiUpdate();
}
