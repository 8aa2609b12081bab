/*
 * Renders one row of a user's own post history from a SelfShared: the month and day taken from its
 * creation time, its text, up to four thumbnails and a photo count. Thumbnails are loaded by
 * Universal Image Loader from the file download address built from Constants.serverIp, using each
 * photo's small file name.
 */
package com.ralbenor.ixtero.ui.views;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.utils.Constants;
import com.ralbenor.ixtero.utils.MyPhoto;
import com.ralbenor.ixtero.utils.SelfShared;
import com.ralbenor.ixtero.utils.ViewHolder;

import java.util.ArrayList;

/**
 * 个人朋友圈的一行（self_share）：日期、最多四张图、文字、图片数
 */
public class GridSelfAdapter extends CommonAdapter<SelfShared> {

	/**
	 * There are four fixed slots, so photos beyond the fourth are not drawn; they only add to the
	 * count in total_image.
	 */
	private static final int[] IMAGES = { R.id.image1, R.id.image2, R.id.image3, R.id.image4 };

	public GridSelfAdapter(Activity activity, ArrayList<SelfShared> list) {
		super(activity, list, R.layout.self_share);
	}

	@Override
	public void convert(ViewHolder helper, SelfShared shared) {
		// createTime 为 MM/dd
		String[] date = shared.getCreateTime().split("/");
		((TextView) helper.getView(R.id.month_text)).setText(date[0]);
		((TextView) helper.getView(R.id.day_text)).setText(date.length > 1 ? date[1] : "");
		((TextView) helper.getView(R.id.self_text)).setText(shared.getContent());
		ArrayList<MyPhoto> photos = shared.getImageIdBig();
		// The whole image block collapses when the post has no photos.
		helper.getView(R.id.self_image_layout).setVisibility(
				photos.size() > 0 ? View.VISIBLE : View.GONE);
		// Every slot is set on each call, so slots left over from an earlier binding of the same
		// views are hidden. For example, with 2 photos, slots 0–1 load images and slots 2–3 are
		// hidden.
		for (int i = 0; i < IMAGES.length; i++) {
			ImageView image = helper.getView(IMAGES[i]);
			if (i < photos.size()) {
				image.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(Constants.FILDDOWNLOAD(Constants.serverIp)
						+ "?FILENAME=" + photos.get(i).getSmallfilename(), image);
			} else {
				image.setVisibility(View.GONE);
			}
		}
		TextView total = helper.getView(R.id.total_image);
		// The count appears only for two or more photos. For example, 1 photo gives empty text,
		// while 6 photos give "6" with four thumbnails drawn.
		total.setText(photos.size() > 1 ? String.valueOf(photos.size()) : "");
	}
}
