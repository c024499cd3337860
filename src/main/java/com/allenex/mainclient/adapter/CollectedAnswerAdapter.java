/*
 * Shows the user's collected answers as list rows and handles swipe-to-delete and tap-to-open on
 * each row. getView binds each row's title, chapter, source and time, and installs a touch
 * listener and a delete-button click listener. The touch listener records the finger's X position
 * on press and release in fields shared by all rows. It then decides between a swipe, which
 * toggles that row's delete button, and a tap, which opens the detail screen. curDel_btn remembers
 * the last toggled delete button, so pressing a different row hides it. The context must be an
 * AnswerCollectListActivity, because both listeners cast it to that type.
 */
package com.allenex.mainclient.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allenex.mainclient.activity.AnswerCollectListActivity;
import com.allenex.mainclient.activity.AnswerDetailActivity;
import com.allenex.mainclient.dao.AnswerDetailDao;
import com.allenex.mainclient.domain.Answer;
import com.allenex.mainclient.phone.MyApplication;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.util.DateUtils;

import java.util.List;

public class CollectedAnswerAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mLayoutInflater;
	private List<Answer> replies;
	private ViewHolder viewHolder;
    private AnswerDetailDao detailDao;
    /**
     * Delete button last toggled by a swipe, on any row, or null before the first swipe.
     */
    private  ImageView curDel_btn;
    /**
     * X coordinates of the last ACTION_DOWN (x) and ACTION_UP (ux), kept in fields because press
     * and release arrive in separate onTouch calls.
     */
    private float x;
	private float ux;
	public CollectedAnswerAdapter(Context context, List<Answer> messages) {
		this.context = context;
		replies = messages;
		mLayoutInflater = LayoutInflater.from(context);
		detailDao = new AnswerDetailDao(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of throwing.
		return replies == null ? 0 : replies.size();
	}

	/**
	 * Does not call notifyDataSetChanged, so the caller must do so to redraw the list.
	 */
	public void setReplies(List<Answer> replies) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView =  mLayoutInflater
					.inflate(R.layout.collectedanswer_item_layout, null);
			viewHolder.reply_item_title_tv = (TextView) convertView
					.findViewById(R.id.reply_item_title_tv);
			viewHolder.reply_item_chapter_tv = (TextView) convertView
					.findViewById(R.id.reply_item_chapter_tv);
			viewHolder.reply_item_out_tv = (TextView) convertView.findViewById(R.id.reply_item_out_tv);
			viewHolder.reply_item_time = (TextView) convertView
					.findViewById(R.id.reply_item_time);
			viewHolder.iv_yuandian = (ImageView) convertView
					.findViewById(R.id.iv_yuandian);
			viewHolder.iv_tanhao=(ImageView) convertView
					.findViewById(R.id.iv_tanhao);
			viewHolder.btnDel = (ImageView) convertView.findViewById(R.id.bt_delete);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Answer reply =  replies.get(position);
		String filnal = reply.getFinalTitle();
		// The final title is preferred over the plain title when present, and either one is
		// rendered as HTML.
		viewHolder.reply_item_title_tv.setText(Html.fromHtml(filnal!=null?filnal:reply.getTitle()));
		viewHolder.reply_item_chapter_tv.setText("章节 : " + reply.getSectionName());
		viewHolder.reply_item_out_tv.setText("出处 : " + reply.getSourceName());
		// An answer time of 0 falls back to the creation time.
		if(reply.getAnswerTime()!=0){
			viewHolder.reply_item_time.setText(DateUtils.getTime2(reply.getAnswerTime()));
		}else{
			viewHolder.reply_item_time.setText(DateUtils.getTime2(reply.getCreateTime()));
		}
		// A recycled row may carry the previous item's images or a visible delete button, so they
		// are reset on every bind.
		viewHolder.iv_yuandian.setImageBitmap(null);
		viewHolder.iv_tanhao.setImageBitmap(null);
		viewHolder.btnDel.setVisibility(View.INVISIBLE);

		convertView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View touchedView, MotionEvent event) {
				ViewHolder holder = (ViewHolder) touchedView.getTag();
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					x = event.getX();
					// Pressing another row hides the delete button that was last shown, so only one
					// row shows it at a time.
					if (curDel_btn != null && curDel_btn != holder.btnDel)
						curDel_btn.setVisibility(View.GONE);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					ux = event.getX();
				if (holder.btnDel != null) {
					// More than 20 pixels of horizontal travel counts as a swipe, for example a
					// press at 100 and a release at 130. Under 5 counts as a tap. A travel of 5 to
					// 20 does nothing.
					if (Math.abs(x - ux) > 20) {
						if (holder.btnDel.getVisibility() == View.VISIBLE) {
							holder.btnDel.setVisibility(View.INVISIBLE);
						} else {
							holder.btnDel.setVisibility(View.VISIBLE);
						}
                               curDel_btn = holder.btnDel;
					}else if (Math.abs(x - ux) <5){
					Answer answer =replies.get(position);
					 AnswerCollectListActivity act=(AnswerCollectListActivity) context;
					 MyApplication app = (MyApplication) act.getApplication();
						// The chosen answer reaches AnswerDetailActivity through the application
						// object, not as an Intent extra.
						app.setAnswer(answer);
						Intent entry = new Intent(context,
								AnswerDetailActivity.class);
						context.startActivity(entry);
                    }
				}
				}else{
				}
				// Returning true consumes every touch event, so the row gets no ordinary click
				// handling and taps are detected only here.
				return true;
			}
		});
		viewHolder.btnDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The answer is removed from storage before it is removed from the in-memory list.
				// When that leaves the list empty, the activity's getAnswers runs instead of a
				// plain redraw.
				detailDao.cancelSave(replies.get(position));
				replies.remove(replies.get(position));
				AnswerCollectListActivity act=(AnswerCollectListActivity) context;
				 if(replies.isEmpty()){
					 act.getAnswers();
				 }else{
					 notifyDataSetChanged();
				 }
			}
		});
		return convertView;
	}

	public List<Answer> getReplies() {
		return replies;
	}

	static class ViewHolder {
		public TextView reply_item_title_tv;
		public TextView reply_item_chapter_tv;
		public TextView reply_item_out_tv;
		public TextView reply_item_time;
		public ImageView iv_yuandian;
		public ImageView btnDel;
		public ImageView iv_tanhao;
	}
}
