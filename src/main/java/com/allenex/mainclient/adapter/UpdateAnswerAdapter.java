/*
 * Shows a list of Answer items, each row giving a title and a formatted answer time. Rows are
 * recycled through a ViewHolder kept in the view's tag. setReplies replaces the list without
 * notifying the list view, so the caller has to trigger a refresh after it.
 */
package com.allenex.mainclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allenex.mainclient.domain.Answer;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.util.DateUtils;

import java.util.List;

/**
 * 追踪动态适配器
 * 
 * @Function: 更新的答案
 */
public class UpdateAnswerAdapter extends BaseAdapter {
	private Context context;
	private List<Answer> replies;
	private LayoutInflater mLayoutInflater;
	private ViewHolder viewHolder;

	public UpdateAnswerAdapter(Context context, List<Answer> messages) {
		this.context = context;
		this.replies = messages;
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list yields zero rows.
		return replies == null ? 0 : replies.size();
	}

	public void setReplies(List<Answer> replies) {
		// No notifyDataSetChanged here; the attached list keeps showing old rows until it is
		// refreshed.
		this.replies = replies;
	}

	@Override
	public Object getItem(int position) {
		return replies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(
					R.layout.updateanswer_item_layout, null);
			viewHolder.reply_item_title_tv = (TextView) convertView
					.findViewById(R.id.reply_item_title_tv);
			viewHolder.reply_item_time = (TextView) convertView
					.findViewById(R.id.reply_item_time);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Answer reply = replies.get(position);

		String filnal = reply.getFinalTitle();
		// The final title wins when present; if getFinalTitle returns null, getTitle is shown
		// instead.
		viewHolder.reply_item_title_tv.setText(filnal == null ? reply
				.getTitle() : filnal);
		// The answer time is formatted by DateUtils.getTime2.
		viewHolder.reply_item_time.setText(DateUtils.getTime2(reply.getAnswerTime()));
		return convertView;
	}

	public List<Answer> getReplies() {
		return replies;
	}

	/**
	 * getView sets only the title and time fields; the remaining fields stay null.
	 */
	static class ViewHolder {
		public TextView reply_item_chapter_tv;
		public TextView reply_item_title_tv;
		public TextView reply_item_out_tv;
		public TextView reply_item_time;
		public ImageView iv_yuandian, iv_tanhao;
	}
}
