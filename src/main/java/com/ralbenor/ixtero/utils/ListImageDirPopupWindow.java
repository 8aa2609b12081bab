/*
 * Shows image folders as a focusable popup list, each row with its first image, name and count,
 * and reports a tapped folder to an optional listener.
 */
package com.ralbenor.ixtero.utils;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.PopupWindow;

import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.ui.views.CommonAdapter;

import java.util.List;

/**
 * 选择图片文件夹的弹出列表（list_dir / list_dir_item）
 */
public class ListImageDirPopupWindow extends PopupWindow {

	private List<ImageFloder> mDatas;
	private OnImageDirSelected mImageDirSelected;

	public interface OnImageDirSelected {
		void selected(ImageFloder floder);
	}

	@SuppressWarnings("deprecation")
	public ListImageDirPopupWindow(int width, int height,
			List<ImageFloder> datas, View convertView) {
		super(convertView, width, height, true);
		this.mDatas = datas;
		// An empty background drawable is set so that, with outside touch enabled, taps outside
		// the popup dismiss it.
		setBackgroundDrawable(new BitmapDrawable());
		setTouchable(true);
		setOutsideTouchable(true);
		ListView mListDir = (ListView) convertView.findViewById(R.id.id_list_dir);
		// Adapter and click handler share the same mDatas list, so a clicked position indexes the
		// folder shown in that row.
		mListDir.setAdapter(new CommonAdapter<ImageFloder>(convertView.getContext(),
				mDatas, R.layout.list_dir_item) {
			@Override
			public void convert(ViewHolder helper, ImageFloder item) {
				// Image loaded from the first image path; the count is concatenated with "" below
				// because setText(int) would treat it as a resource ID.
				helper.setImageByUrl(R.id.id_dir_item_image, item.getFirstImagePath());
				((TextView) helper.getView(R.id.id_dir_item_name))
						.setText(item.getName());
				((TextView) helper.getView(R.id.id_dir_item_count))
						.setText(item.getCount() + "");
			}
		});
		mListDir.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Without a listener a tap does nothing, and the popup is left open either way.
				if (mImageDirSelected != null) {
					mImageDirSelected.selected(mDatas.get(position));
				}
			}
		});
	}

	public void setOnImageDirSelected(OnImageDirSelected mImageDirSelected) {
		this.mImageDirSelected = mImageDirSelected;
	}
}
