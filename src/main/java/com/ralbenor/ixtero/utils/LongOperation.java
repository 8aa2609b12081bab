/*
 * Runs an Excution's longExcute on a background thread, then its uiUpdate on the UI thread, with
 * an optional progress dialog shown before the work and dismissed after it. The same showDialog
 * flag decides whether onPreExecute creates the dialog and whether onPostExecute dismisses it. It
 * must therefore be set before execute and not changed while the task runs.
 */
package com.ralbenor.ixtero.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

public class LongOperation extends AsyncTask<String, Void, String> {

	private static final String TAG = "LongOperation";
	private ProgressDialog dialog;
	private Context context;
	private com.ralbenor.ixtero.utils.Excution excution;
	private boolean showDialog = true;

	public LongOperation(Context context, com.ralbenor.ixtero.utils.Excution excution) {
		super();
		this.context = context;
		this.excution = excution;
		this.showDialog = true;
	}

	/**
	 * Returns this, so the call can be chained before execute.
	 */
	public LongOperation setShowDialog(boolean showDialog) {
		this.showDialog = showDialog;
		return this;
	}

	@Override
	protected String doInBackground(String... arg0) {
		Log.d(TAG, "doInBackground()");
		excution.longExcute();
		// Always null; onPostExecute ignores its argument.
		return null;
	}

	@Override
	protected void onPostExecute(String uiString) {
		Log.d(TAG, "onPostExecute()");
		// Any exception here, including one from uiUpdate, is caught and logged.
		try {
			if (showDialog)
				dialog.dismiss();
			dialog = null;
			excution.uiUpdate();
		} catch (Exception e) {
			Log.e(TAG, "onPostExecute() failed", e);
		}

	}

	@Override
	protected void onPreExecute() {
		Log.d(TAG, "onPreExecute()");
		if (showDialog) {
			dialog = new ProgressDialog(context);
			dialog.setMessage("Loading");
			dialog.setTitle("Please wait...");
			dialog.show();
		}
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		Log.d(TAG, "onProgressUpdate()");
	}

	public static interface Excution {
		void longExcute();

		void uiUpdate();
	}
}
