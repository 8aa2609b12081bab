/*
 * Builds a dialog from dialog_normal_layout in the Dialog style. The Builder collects a title, a
 * caller-supplied content view, and two button labels with their listeners. create then inflates
 * the layout, fills it and wires the buttons. Each click is forwarded to its listener with the
 * dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE. This code never dismisses the dialog, so the
 * listeners decide when it closes.
 */
package com.ralbenor.ixtero.ui.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbenor.ixtero.R;

/**
 * 自定义对话框（dialog_normal_layout）：标题、一块由调用者放入的内容、确定和取消两个按钮
 */
public class MyCustomDialog extends Dialog {

	public MyCustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Each setter returns the builder so calls can be chained; only create reads the collected
	 * values.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private View contentView;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Resolves the string resource at once through the builder's context.
		 */
		public Builder setTitle(int title) {
			this.title = context.getString(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * Only one content view is kept, so a second call replaces the first.
		 */
		public Builder addView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = context.getString(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = context.getString(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Title, labels and content are copied into the views here, so changing them later has no
		 * effect. The click listeners, by contrast, are read from the builder's fields at click
		 * time.
		 */
		public MyCustomDialog create() {
			final MyCustomDialog dialog = new MyCustomDialog(context, R.style.Dialog);
			View layout = LayoutInflater.from(context).inflate(
					R.layout.dialog_normal_layout, null);
			((TextView) layout.findViewById(R.id.title)).setText(title);
			Button positive = (Button) layout.findViewById(R.id.positiveButton);
			positive.setText(positiveButtonText);
			positive.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					positiveButtonClickListener.onClick(dialog,
							DialogInterface.BUTTON_POSITIVE);
				}
			});
			Button negative = (Button) layout.findViewById(R.id.negativeButton);
			negative.setText(negativeButtonText);
			negative.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					negativeButtonClickListener.onClick(dialog,
							DialogInterface.BUTTON_NEGATIVE);
				}
			});
			((LinearLayout) layout.findViewById(R.id.content)).addView(contentView,
					new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			// The content view has already been added at full width and wrapped height; the whole
			// layout now becomes the dialog's content.
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
