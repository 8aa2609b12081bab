/*
 * Shows the thumbnails picked for a new post. Each entry is either an image URL or the
 * Constants.ADD_PICTURE marker, and convert runs once per entry.
 */
package com.ralbenor.ixtero.ui.views;

import android.content.Context;

import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.utils.Constants;
import com.ralbenor.ixtero.utils.ViewHolder;

import java.util.List;

/**
 * 发布动态时已选图片的小格子（image 布局）；"add_picture" 一项显示添加图标
 */
public class GridItemAdapter extends CommonAdapter<String> {

	public GridItemAdapter(Context context, List<String> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder helper, String item) {
		// The constant is on the left, so a null entry goes to the URL branch. Only the marker
		// gets the local add icon.
		if (Constants.ADD_PICTURE.equals(item)) {
			helper.setImageResource(R.id.image, R.drawable.addicon);
		} else {
			helper.setImageByUrl(R.id.image, item);
		}
	}
}
