/*
 * Callback-based task contract; implementations report completion through one of the two
 * callbacks.
 */
package com.ralbenor.ixtero.utils;

/**
 * 自己负责异步执行的过程：结束时调用 pCallback，出错时调用 pExceptionCallback
 */
public interface AsyncCallable<T> {
	public void call(Callback<T> pCallback, Callback<Exception> pExceptionCallback) throws Exception;
}
