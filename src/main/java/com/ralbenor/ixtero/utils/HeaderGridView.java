/*
 * Flattens a list of sections into one grid adapter, each section being an optional full-width
 * header row followed by its adapter's cells padded to whole rows. mHeaders and mAdapters are
 * parallel lists grown together, so index s describes one section; addHeaderView opens a section
 * with a header and no adapter, and setAdapter fills the last section. The inner SectionAdapter
 * maps grid positions back to sections, and one shared observer relays child data changes to it.
 */
package com.ralbenor.ixtero.utils;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * 分组的 GridView：每次 addHeaderView 开始一个分组，其后 setAdapter 的适配器是这一组的格子；
 * 组头占满一整行。列数须在布局里写定（numColumns）。
 */
public class HeaderGridView extends GridView {

	private final ArrayList<FrameLayout> mHeaders = new ArrayList<FrameLayout>();
	private final ArrayList<ListAdapter> mAdapters = new ArrayList<ListAdapter>();
	private final SectionAdapter mSectionAdapter = new SectionAdapter();
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mSectionAdapter.notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			mSectionAdapter.notifyDataSetChanged();
		}
	};

	public HeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addHeaderView(View v) {
		FrameLayout row = new FrameLayout(getContext()) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				// Forces the header to the grid's inner width so it spans the whole row rather
				// than a single column.
				int width = HeaderGridView.this.getMeasuredWidth()
						- HeaderGridView.this.getPaddingLeft() - HeaderGridView.this.getPaddingRight();
				super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
						heightMeasureSpec);
			}
		};
		row.addView(v);
		mHeaders.add(row);
		mAdapters.add(null);
		mSectionAdapter.notifyDataSetChanged();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		ListAdapter old = null;
		if (mAdapters.isEmpty()) {
			mHeaders.add(null);
			mAdapters.add(adapter);
		} else {
			old = mAdapters.set(mAdapters.size() - 1, adapter);
		}
		// Unregisters the replaced adapter only if no other section still uses it, and registers
		// the new one only when this is its sole slot, so each distinct adapter holds the observer
		// once.
		if (old != null && !mAdapters.contains(old)) {
			old.unregisterDataSetObserver(mObserver);
		}
		if (adapter != null && adapter != old
				&& mAdapters.indexOf(adapter) == mAdapters.lastIndexOf(adapter)) {
			adapter.registerDataSetObserver(mObserver);
		}
		if (getAdapter() != mSectionAdapter) {
			super.setAdapter(mSectionAdapter);
		}
		mSectionAdapter.notifyDataSetChanged();
	}

	private int columns() {
		// Clamped to at least 1 so the divisions and row rounding below never work with zero or
		// negative columns.
		return Math.max(getNumColumns(), 1);
	}

	/** 把各组的组头（占一行）、格子和行尾空格排成一个适配器 */
	private class SectionAdapter extends BaseAdapter {

		/** 第 position 格：{组号, 组内格号}，组内格号 -1 为组头，-2 为空格 */
		private int[] locate(int position) {
			int cols = columns();
			for (int s = 0; s < mAdapters.size(); s++) {
				if (mHeaders.get(s) != null) {
					if (position < cols) {
						return new int[] { s, position == 0 ? -1 : -2 };
					}
					position -= cols;
				}
				int items = mAdapters.get(s) == null ? 0 : mAdapters.get(s).getCount();
				// Rounded up to whole rows: with 3 columns a header section of 4 items spans 3
				// header cells (header then 2 fillers) plus 6 item cells, the last 2 blank, so
				// getCount adds 9.
				int cells = (items + cols - 1) / cols * cols;
				if (position < cells) {
					return new int[] { s, position < items ? position : -2 };
				}
				position -= cells;
			}
			return new int[] { -1, -2 };
		}

		@Override
		public int getCount() {
			int cols = columns();
			int count = 0;
			for (int s = 0; s < mAdapters.size(); s++) {
				if (mHeaders.get(s) != null) {
					count += cols;
				}
				int items = mAdapters.get(s) == null ? 0 : mAdapters.get(s).getCount();
				count += (items + cols - 1) / cols * cols;
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			int[] at = locate(position);
			return at[1] >= 0 ? mAdapters.get(at[0]).getItem(at[1]) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// With no view type the grid does not recycle these views, which matters because
			// header rows are fixed instances.
			return IGNORE_ITEM_VIEW_TYPE;
		}

		@Override
		public boolean isEnabled(int position) {
			return locate(position)[1] >= 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int[] at = locate(position);
			if (at[1] == -1) {
				return mHeaders.get(at[0]);
			}
			if (at[1] == -2) {
				View empty = new View(getContext());
				empty.setVisibility(View.INVISIBLE);
				return empty;
			}
			return mAdapters.get(at[0]).getView(at[1], null, parent);
		}
	}
}
