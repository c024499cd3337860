/*
 * Fills the reply list of the interaction screen. Each row shows the question title, the section
 * name, the source name and the answer time formatted by DateUtils.getTime2. Rows are recycled
 * through a ViewHolder stored in each view's tag.
 */
package com.allenex.mainclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.allenex.mainclient.domain.Reply;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.util.DateUtils;

import java.util.List;

/**
 * 
 * 互动中回复列表
 *
 */

public class ReplyAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mLayoutInflater;
	/**
	 * setReplies swaps this reference without notifying, so the caller must refresh the list;
	 * getCount treats a null list as empty.
	 */
	private List<Reply> replies;
	private ViewHolder viewHolder;

	public ReplyAdapter(Context context, List<Reply> messages) {

		this.context = context;
		this.replies = messages;

		mLayoutInflater = LayoutInflater.from(context);
	}

	public int getCount() {

		// A null list reports 0 rows, so getView is not called until a list is set.
		return replies == null ? 0 : replies.size();
	}
	
	public void setReplies(List<Reply> replies) {
		this.replies = replies;
	}

	public Object getItem(int position) {

		return replies.get(position);
	}

	public long getItemId(int position) {

		// Ids are positions, so they shift whenever the list changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {

			viewHolder = new ViewHolder();

			convertView = mLayoutInflater.inflate(R.layout.reply_item_layout,
					null);

			viewHolder.reply_item_title_tv = (TextView) convertView
					.findViewById(R.id.reply_item_title_tv);
			viewHolder.reply_item_chapter_tv = (TextView) convertView
					.findViewById(R.id.reply_item_chapter_tv);
			viewHolder.reply_item_out_tv = (TextView) convertView
					.findViewById(R.id.reply_item_out_tv);
			viewHolder.reply_item_time = (TextView) convertView
					.findViewById(R.id.reply_item_time);
			convertView.setTag(viewHolder);
		} else {

			viewHolder = (ViewHolder) convertView.getTag();

		}

		Reply message = replies.get(position);

		// 标题
		String filnal = message.getFinalTitle();
		// The final title is shown when it is non-null; otherwise the plain title is shown.
		viewHolder.reply_item_title_tv.setText(filnal == null ? message
				.getTitle() : filnal);

		// Section and source names are prefixed with fixed labels; string concatenation appends a
		// null name as the text null.
		viewHolder.reply_item_chapter_tv.setText("章节 : "
				+ message.getSectionName());

		viewHolder.reply_item_out_tv
				.setText("出处 : " + message.getSourceName());

		// The answer time is passed straight to DateUtils.getTime2, and its result is shown
		// unchanged.
		viewHolder.reply_item_time.setText(DateUtils.getTime2(message
				.getAnswerTime()));

		return convertView;
	}

	static class ViewHolder {
		public TextView reply_item_title_tv;// 问题标题
		public TextView reply_item_chapter_tv;
		public TextView reply_item_out_tv;

		public TextView reply_item_time;

	}

}
