/*
 * Runs work off the UI thread and reports its outcome back on the UI thread, optionally behind a
 * ProgressDialog. Two variants use AsyncTask: the callable runs in doInBackground, any exception
 * is stored in a field, and onPostExecute closes the dialog and hands the result or exception to
 * deliver. The AsyncCallable variant runs on the caller's thread and leaves the asynchrony to the
 * callable, which reports through one of the two callbacks it receives.
 */
package com.ralbenor.ixtero.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.util.concurrent.Callable;

/**
 * 在后台线程执行任务，执行期间可显示ProgressDialog，结束后在UI线程回调
 */
public class ActivityUtils {
	private static final String TAG = "ActivityUtils";

	public static <T> void doAsync(final Context pContext, final int pTitleResID, final int pMessageResID,
			final Callable<T> pCallable, final Callback<T> pCallback, final Callback<Exception> pExceptionCallback,
			final boolean showDialog) {
		// Resolves both string resources, then delegates to the CharSequence overload.
		ActivityUtils.doAsync(pContext, pContext.getString(pTitleResID), pContext.getString(pMessageResID),
				pCallable, pCallback, pExceptionCallback, showDialog);
	}

	public static <T> void doAsync(final Context pContext, final CharSequence pTitle, final CharSequence pMessage,
			final Callable<T> pCallable, final Callback<T> pCallback, final Callback<Exception> pExceptionCallback,
			final boolean showDialog) {
		new AsyncTask<Void, Void, T>() {
			private ProgressDialog mPD;
			private Exception mException = null;

			@Override
			public void onPreExecute() {
				if (showDialog) {
					// Indeterminate and not cancelable by the user, so it stays until
					// onPostExecute closes it.
					this.mPD = ProgressDialog.show(pContext, pTitle, pMessage, true, false);
				}
				super.onPreExecute();
			}

			@Override
			public T doInBackground(final Void... params) {
				try {
					return pCallable.call();
				} catch (final Exception e) {
					// Kept for onPostExecute; AsyncTask makes fields set in doInBackground visible
					// there, and deliver does not pass on the null returned below when an
					// exception is present.
					this.mException = e;
				}
				return null;
			}

			@Override
			public void onPostExecute(final T result) {
				dismiss(this.mPD);
				deliver(result, this.mException, pCallback, pExceptionCallback);
				super.onPostExecute(result);
			}
		}.execute((Void[]) null);
	}

	public static <T> void doProgressAsync(final Context pContext, final int pTitleResID,
			final ProgressCallable<T> pCallable, final Callback<T> pCallback,
			final Callback<Exception> pExceptionCallback) {
		new AsyncTask<Void, Integer, T>() {
			private ProgressDialog mPD;
			private Exception mException = null;

			@Override
			public void onPreExecute() {
				this.mPD = new ProgressDialog(pContext);
				this.mPD.setTitle(pTitleResID);
				this.mPD.setIcon(android.R.drawable.ic_menu_save);
				this.mPD.setIndeterminate(false);
				this.mPD.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				this.mPD.show();
				super.onPreExecute();
			}

			@Override
			public T doInBackground(final Void... params) {
				try {
					return pCallable.call(new IProgressListener() {
						@Override
						public void onProgressChanged(final int pProgress) {
							// Called on the worker thread; publishProgress hands the value to
							// onProgressUpdate on the UI thread, where the dialog may be touched.
							publishProgress(pProgress);
						}
					});
				} catch (final Exception e) {
					this.mException = e;
				}
				return null;
			}

			@Override
			public void onProgressUpdate(final Integer... values) {
				this.mPD.setProgress(values[0]);
			}

			@Override
			public void onPostExecute(final T result) {
				dismiss(this.mPD);
				deliver(result, this.mException, pCallback, pExceptionCallback);
				super.onPostExecute(result);
			}
		}.execute((Void[]) null);
	}

	public static <T> void doAsync(final Context pContext, final int pTitleResID, final int pMessageResID,
			final AsyncCallable<T> pAsyncCallable, final Callback<T> pCallback,
			final Callback<Exception> pExceptionCallback) {
		final ProgressDialog pd = ProgressDialog.show(pContext, pContext.getString(pTitleResID),
				pContext.getString(pMessageResID));
		try {
			// Both wrappers close the dialog before forwarding, so it closes whichever way the
			// callable finishes.
			pAsyncCallable.call(new Callback<T>() {
				@Override
				public void onCallback(final T result) {
					dismiss(pd);
					pCallback.onCallback(result);
				}
			}, new Callback<Exception>() {
				@Override
				public void onCallback(final Exception pException) {
					dismiss(pd);
					deliver(null, pException, pCallback, pExceptionCallback);
				}
			});
		} catch (final Exception e) {
			// An exception thrown synchronously by call is handled like one reported through the
			// exception callback.
			dismiss(pd);
			deliver(null, e, pCallback, pExceptionCallback);
		}
	}

	private static void dismiss(ProgressDialog pd) {
		try {
			if (pd != null) {
				pd.dismiss();
			}
		} catch (final Exception e) {
			// Dismiss errors are logged and swallowed so they never stop the result from being
			// delivered.
			UcLogCat.e(TAG, "Error dismissing ProgressDialog " + e);
		}
	}

	private static <T> void deliver(T result, Exception exception, Callback<T> pCallback,
			Callback<Exception> pExceptionCallback) {
		// A null result still reaches pCallback when no exception occurred; with an exception and
		// no exception callback, it is only logged.
		if (exception == null) {
			if (pCallback != null) {
				pCallback.onCallback(result);
			}
		} else if (pExceptionCallback == null) {
			UcLogCat.e(TAG, "Error", exception);
		} else {
			pExceptionCallback.onCallback(exception);
		}
	}
}
