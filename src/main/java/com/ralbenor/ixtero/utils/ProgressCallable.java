/*
 * Callback that computes a result of type T while reporting progress through the given
 * IProgressListener.
 */
package com.ralbenor.ixtero.utils;

/**
 * 异步过程回调接口，带进度
 */
public interface ProgressCallable<T> {

	T call(IProgressListener listener);

}
