/*
 * Binds each path string in the list to a grid cell that shows the image and, depending on
 * mChoose, a selection mark. When mChoose is 2, a tap posts a message to mHandler: 87 for the
 * take_photo cell, or 120 carrying the path under PICTURE_PATH. In other modes a tap on take_photo
 * posts 88, and any other tap toggles the path in the static mSelectedImage list, capped at 9, and
 * refreshes mOverBtn with the count. Because mSelectedImage is static, every instance shares it
 * and it outlives rebinding, so convert redraws the selected look from it each time a cell is
 * bound.
 */
package com.ralbenor.ixtero.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 详情图片适配
 * 
 */
public class MyGridAdapter extends CommonAdapter<String> {

	private Handler mHandler;
	private TextView mOverBtn;
	private int mChoose;
	/**
	 * Holds full image paths, not bare item names; a take_photo tap in mode 2 clears it.
	 */
	public static ArrayList<String> mSelectedImage = new ArrayList<String>();
	/**
	 * Reset from mSelectedImage.size() at the start of each multi-select click, so it carries
	 * nothing between clicks.
	 */
	int imageCount = 0;
	/**
	 * 用户选择的文件夹路径
	 */
	private String mDirPath;

	public MyGridAdapter(Context context, List<String> mDatas, int itemLayoutId, String dirPath, TextView overbtn, int choose, Handler handler) {
		super(context, mDatas, itemLayoutId);
		this.mDirPath = dirPath;
		this.mOverBtn = overbtn;
		this.mChoose = choose;
		this.mHandler = handler;
	}

	@Override
	public void convert(final ViewHolder helper, final String item) {

		// 设置默认的图片
		helper.setImageResource(R.id.id_item_image, R.drawable.pictures_no);
		// 设置图片为未选择
		if (!item.equals("take_photo")) {
			helper.setImageResource(R.id.id_item_select, R.drawable.picture_unselected);
		}

		// 设置图片的地址
		if (mDirPath != null && mDirPath.equals("")) {
			helper.setImageByUrl(R.id.id_item_image, item);
		} else {
			helper.setImageByUrl(R.id.id_item_image, mDirPath + "/" + item);
		}
		final ImageView mImageView = helper.getView(R.id.id_item_image);
		final ImageView mSelect = helper.getView(R.id.id_item_select);
		// Same rule as the image URL above: an empty mDirPath means item is already a full path;
		// otherwise the folder and item are joined, e.g. "/sdcard/DCIM" and "a.jpg" give
		// "/sdcard/DCIM/a.jpg".
		final String path = (mDirPath != null && mDirPath.equals("")) ? item : mDirPath + "/" + item;
		if (mChoose == 2) {
			mSelect.setVisibility(View.GONE);
		} else if (mChoose == 1) {
			if(!mSelect.isShown()){
				mSelect.setVisibility(View.VISIBLE);
			}
		}
		

		// Cells are reused, so dimming left from an earlier item is cleared here; the end of
		// convert dims the cell again if this path is selected.
		mImageView.setColorFilter(null);

		// 设置图片监听事件
		mImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mChoose == 2){
					if(item != null && item.equals("take_photo")){
						mHandler.sendEmptyMessage(87);
						mSelectedImage.clear();
					} else{
						Message msg = new Message();
						msg.what = 120;
						Bundle data = new Bundle();
						data.putString("PICTURE_PATH", path);
						msg.setData(data);
						mHandler.sendMessage(msg);
					}
				} else{
					if(item != null && item.equals("take_photo")){
						mHandler.sendEmptyMessage(88);
					} else{
						
	 					// With 9 paths already chosen, tapping a new one shows the limit toast and
	 					// returns before the list or button changes.
	 					imageCount = mSelectedImage.size();
						// 已经选择过该图片
						if (mSelectedImage.contains(path)) {
							mSelectedImage.remove(path);
							mSelect.setImageResource(R.drawable.picture_unselected);
							mImageView.setColorFilter(null);
							imageCount -= 1;
						} else {
							// 未选择该图片
							if (imageCount == 9) {
								Toast.makeText(mContext, R.string.limit, Toast.LENGTH_SHORT).show();
								return;
							}
							mSelectedImage.add(path);
							mSelect.setImageResource(R.drawable.pictures_selected);
							mImageView.setColorFilter(Color.parseColor("#77000000"));
							imageCount += 1;
						}
						// With nothing chosen the button shows only the over label in grey;
						// otherwise the label plus count, e.g. three picks append "3/9".
						if(imageCount == 0){
							mOverBtn.setText(mContext.getResources().getString(R.string.over));
							mOverBtn.setTextColor(mContext.getResources().getColor(R.color.light_grey));
							mOverBtn.setBackgroundResource(R.drawable.btn_green_nor);
						}else{
							mOverBtn.setText(mContext.getResources().getString(R.string.over) + imageCount + "/9");
							mOverBtn.setTextColor(mContext.getResources().getColor(R.color.white));
							mOverBtn.setBackgroundResource(R.drawable.btn_green);
						}
						
					}
				}
			}
		});
		
		/**
		 * 已经选择过的图片， 显示出选择过的效果
		 */
		if (mSelectedImage.contains(path)) {
			// Runs after the listener is attached and restores the selected icon and dimming for
			// paths picked earlier.
			mSelect.setImageResource(R.drawable.pictures_selected);
			mImageView.setColorFilter(Color.parseColor("#77000000"));
		}
	}

}
