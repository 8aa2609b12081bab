/*
 * Shows a list of MyComment entries as single rows of the form "name: content", with the content
 * part coloured black. setStr swaps in a new list, but the caller must still notify the adapter
 * for the list view to refresh. Clicking a row compares its displayed text with Constants.Name and
 * shows a toast when they match.
 */
package com.ralbenor.ixtero.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.utils.Constants;
import com.ralbenor.ixtero.utils.MyComment;

import java.util.List;

public class CommentAdapter extends BaseAdapter {
	private Context mContext;
	private List<MyComment> mCommentsbeans;

	public CommentAdapter(Context context, List<MyComment> mCommentsbeans) {
		this.mContext = context;
		this.mCommentsbeans = mCommentsbeans;

	}

	public void setStr(List<MyComment> mCommentsbeans) {
		this.mCommentsbeans = mCommentsbeans;
	}

	@Override
	public int getCount() {
		return mCommentsbeans.size();
	}

	@Override
	public Object getItem(int position) {

		return mCommentsbeans.get(position);

	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		// Inflates comment_list only for a new cell and keeps its text view in a ViewHolder stored
		// as the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.comment_list, null);
			holder.comments_name=(TextViewPlus) convertView
					.findViewById(R.id.comments_name);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Rows with an empty commentman get empty text, so a recycled view does not keep the
		// previous row's text.
		if(mCommentsbeans.get(position).getCommentman()!=null&&mCommentsbeans.get(position).getCommentman().length()>0){

			String str=	mCommentsbeans.get(position).getCommentman()+": "+mCommentsbeans.get(position).getContent();

			// The span starts one past the name, at the space after the colon: for "Li: hi", the
			// name length 2 gives a span from 3 to 6, covering " hi".
			SpannableStringBuilder style=new SpannableStringBuilder(str);
			// 评论内容部分显示为黑色
			style.setSpan(new ForegroundColorSpan(Color.BLACK),mCommentsbeans.get(position).getCommentman().length()+1,str.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.comments_name.setText(style);
		} else {
			holder.comments_name.setText("");
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The comparison uses the whole displayed text, including the name prefix.
				if (holder.comments_name.getText().toString().equals(Constants.Name)) {
					Toast.makeText(mContext, "happy", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		return convertView;
	}

	private class ViewHolder {
		private TextViewPlus comments_name;
		private TextView comments_content;
	}

}
