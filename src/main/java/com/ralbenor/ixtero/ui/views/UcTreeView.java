/*
 * A ListView that can be created only from code, given just a Context.
 */
package com.ralbenor.ixtero.ui.views;

import android.content.Context;
import android.widget.ListView;

/**
 * 在代码中创建的列表控件（聊天记录等）
 */
public class UcTreeView extends ListView {

	public UcTreeView(Context context) {
		super(context);
	}
}
