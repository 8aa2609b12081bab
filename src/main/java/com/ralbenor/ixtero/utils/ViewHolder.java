/*
 * Holder for adapter rows. get inflates a row layout once and stores the holder in the row view's
 * tag, so recycled rows hand the same holder back. getView caches lookups by id in a SparseArray,
 * and the setters return this so calls can be chained.
 */
package com.ralbenor.ixtero.utils;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * CommonAdapter 的通用 ViewHolder：缓存一行里按 id 查到的控件
 */
public class ViewHolder {
	private final SparseArray<View> mViews;
	private View mConvertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		this.mViews = new SparseArray<View>();
		// Passing parent with attachToRoot false gives the row its layout params without adding it
		// to the parent, which the list does itself.
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent,
				false);
		mConvertView.setTag(this);
	}

	/**
	 * 拿到一个ViewHolder对象
	 */
	public static ViewHolder get(Context context, View convertView,
			ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId);
		}
		// Assumes a recycled convertView was made by this class; any other tag type throws
		// ClassCastException.
		return (ViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return mConvertView;
	}

	/**
	 * 通过控件的Id获取对于的控件，如果没有则加入views
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		// A missing id stores null, so the lookup is repeated on each call. The cast to T is
		// unchecked, and a wrong type fails at the caller.
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (T) view;
	}

	/**
	 * 为ImageView设置图片
	 */
	public ViewHolder setImageResource(int viewId, int drawableId) {
		ImageView view = getView(viewId);
		view.setImageResource(drawableId);
		return this;
	}

	/**
	 * 为ImageView设置本地图片（文件路径）
	 */
	public ViewHolder setImageByUrl(int viewId, String url) {
		ImageLoader.getInstance().displayImage("file://" + url,
				(ImageView) getView(viewId));
		return this;
	}
}
