/*
 * Shows a list of Answer items, each as a title, the question content and the answer. The content
 * and the answer are rendered from HTML through Html.fromHtml. When CommonUtils.logEnabled() is
 * true, each bind also logs the raw content and answer strings under the tag field.
 */
package com.allenex.mainclient.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.allenex.mainclient.domain.Answer;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.util.CommonUtils;

import java.util.List;

public class RelativeAnswerAdapter extends BaseAdapter {

	private String tag = "RelativeAnswerAdapter";
	private Context context;
	private LayoutInflater mLayoutInflater;
	/**
	 * setReplies replaces this without a refresh, so callers must notify the adapter themselves
	 * after swapping the list.
	 */
	private List<Answer> replies;
	/**
	 * A single holder field reused across calls; getView reassigns it on every bind before using
	 * it.
	 */
	private ViewHolder viewHolder;

	public RelativeAnswerAdapter(Context context, List<Answer> messages) {

		this.context = context;
		this.replies = messages;

		mLayoutInflater = LayoutInflater.from(context);
	}

	public int getCount() {

		return replies == null ? 0 : replies.size();
	}
	
	public void setReplies(List<Answer> replies) {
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

			convertView = mLayoutInflater.inflate(
					R.layout.relativeanswer_item_layout, null);

			viewHolder.reply_item_title_tv = (TextView) convertView
					.findViewById(R.id.reply_item_title_tv);
			viewHolder.qa = (TextView) convertView
					.findViewById(R.id.reply_item_chapter_tv);
			viewHolder.answer= (TextView) convertView
					.findViewById(R.id.reply_item_out_tv);

			convertView.setTag(viewHolder);
		} else {

			viewHolder = (ViewHolder) convertView.getTag();

		}

		Answer message = replies.get(position);

		// 标题
		String filnal = message.getFinalTitle();
		// The final title is shown when it is non-null; otherwise the plain title is shown.
		viewHolder.reply_item_title_tv.setText(filnal == null ? message
				.getTitle() : filnal);

		viewHolder.qa.setText(Html.fromHtml(message.getContent()));
		viewHolder.answer.setText(Html.fromHtml(message.getAnswer()));
		
		if (CommonUtils.logEnabled()){
			String qa = message.getContent();
			String answer = message.getAnswer();
			
			// Null strings are skipped, so only text that is present gets logged.
			if (qa != null) {
				CommonUtils.log(tag, qa);
			}
			
			if (answer != null) {
				CommonUtils.log(tag, answer);
			}
			
		}

		return convertView;
	}

	public List<Answer> getReplies() {
		return replies;
	}

	static class ViewHolder {
		public TextView reply_item_title_tv;// 问题标题
		public TextView qa;// 问题内容
		
		public TextView answer;

	}

}
