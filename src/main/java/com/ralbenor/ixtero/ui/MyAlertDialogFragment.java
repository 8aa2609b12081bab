/*
 * Shows a confirm-or-cancel dialog whose title and message are resource ids kept in the fragment
 * arguments, which lets the framework rebuild the dialog with the same text. Confirming calls
 * `doPositiveClick` on each `SettingFragment` found in the fragment manager, and cancelling just
 * closes the dialog.
 */
package com.ralbenor.ixtero.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.ralbenor.ixtero.R;

/**
 * 退出确认对话框：确定时交给设置界面的 doPositiveClick（发出 OUT_OF_SERVICE）
 */
public class MyAlertDialogFragment extends DialogFragment {

	/**
	 * The ids are stored in the arguments rather than in fields, because the framework keeps
	 * arguments when it recreates a dialog fragment.
	 */
	public static MyAlertDialogFragment newInstance(int title, int message) {
		MyAlertDialogFragment frag = new MyAlertDialogFragment();
		Bundle args = new Bundle();
		args.putInt("title", title);
		args.putInt("message", message);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int title = getArguments().getInt("title");
		int message = getArguments().getInt("message");
		return new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Any `SettingFragment` in this manager is told; if there is none,
								// confirming does nothing beyond closing the dialog.
								for (Fragment f : getFragmentManager().getFragments()) {
									if (f instanceof SettingFragment) {
										((SettingFragment) f).doPositiveClick();
									}
								}
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						}).create();
	}
}
