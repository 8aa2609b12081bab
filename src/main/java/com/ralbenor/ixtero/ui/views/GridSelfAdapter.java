package com.ralbenor.ixtero.ui.views;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.utils.Constants;
import com.ralbenor.ixtero.utils.MyPhoto;
import com.ralbenor.ixtero.utils.SelfShared;

import java.util.ArrayList;

/**
 * 个人朋友圈的一行（self_share）：日期、最多四张图、文字、图片数
 */
public class GridSelfAdapter extends BaseAdapter {

	private static final int[] IMAGES = { R.id.image1, R.id.image2, R.id.image3, R.id.image4 };
	private Activity mActivity;
	private ArrayList<SelfShared> mList;

	public GridSelfAdapter(Activity activity, ArrayList<SelfShared> list) {
		this.mActivity = activity;
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.self_share, parent, false);
		}
		SelfShared shared = mList.get(position);
		// createTime 为 MM/dd
		String[] date = shared.getCreateTime().split("/");
		((TextView) convertView.findViewById(R.id.month_text)).setText(date[0]);
		((TextView) convertView.findViewById(R.id.day_text)).setText(date.length > 1 ? date[1] : "");
		((TextView) convertView.findViewById(R.id.self_text)).setText(shared.getContent());
		ArrayList<MyPhoto> photos = shared.getImageIdBig();
		convertView.findViewById(R.id.self_image_layout).setVisibility(
				photos.size() > 0 ? View.VISIBLE : View.GONE);
		for (int i = 0; i < IMAGES.length; i++) {
			ImageView image = (ImageView) convertView.findViewById(IMAGES[i]);
			if (i < photos.size()) {
				image.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(Constants.FILDDOWNLOAD(Constants.serverIp)
						+ "?FILENAME=" + photos.get(i).getSmallfilename(), image);
			} else {
				image.setVisibility(View.GONE);
			}
		}
		TextView total = (TextView) convertView.findViewById(R.id.total_image);
		total.setText(photos.size() > 1 ? String.valueOf(photos.size()) : "");
		return convertView;
	}
}
