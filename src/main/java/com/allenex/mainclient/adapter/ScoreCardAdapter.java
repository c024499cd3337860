/*
 * Builds the numbered cells of an answer sheet from a QuestionsList. The isCustomer flag picks one
 * of two cell layouts. In the isCustomer mode a cell's number, background, icon and text colour
 * follow the question's answer-right code. In the other mode a cell is highlighted only when the
 * question has a local answer. Tapping a cell passes its position to the onClickListener given to
 * the constructor. setQuestionsList and setCustomer must run before the list first asks for rows,
 * because getCount reads the questions directly and the layout of a row is fixed when it is
 * inflated.
 */
package com.allenex.mainclient.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allenex.mainclient.domain.Question;
import com.allenex.mainclient.domain.QuestionsList;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.util.StringUtils;

public class ScoreCardAdapter extends BaseAdapter {

	/**自定义接口*/
	public interface onClickListener {
		/**
		 * Receives the zero-based position of the tapped cell.
		 */
		void onClickListener(int position);
	}
	
	private Context context;
	/**
	 * Shared field reassigned on every getView call, so it refers to the current row's holder only
	 * during that call.
	 */
	private ViewHolder viewHolder;
	/**
	 * Rows inflated under one value lack the views the other mode fills, so the flag has to be set
	 * before any row is created.
	 */
	private boolean isCustomer;
	private QuestionsList questionsList;
	private onClickListener listener; //自定义接口

	public ScoreCardAdapter(Context context,onClickListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void setCustomer(boolean isCustomer) {
		this.isCustomer = isCustomer;
	}

	public void setQuestionsList(QuestionsList questionsList) {
		this.questionsList = questionsList;
	}

	@Override
	public int getCount() {
		// Requires a non-null QuestionsList with a non-null questions list.
		return questionsList.questions.size();
	}

	@Override
	public Object getItem(int position) {
		return questionsList.questions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			viewHolder = new ViewHolder();

			// Each branch fills only the holder fields its layout contains.
			if (isCustomer) {
				convertView = View.inflate(context, R.layout.score_card_item,
						null);
				viewHolder.ll_customer_score = (LinearLayout) convertView.findViewById(R.id.ll_customer_score);
				viewHolder.tv_question_number = (TextView) convertView.findViewById(R.id.tv_question_number);
				viewHolder.img_score = (ImageView) convertView.findViewById(R.id.img_score);
				convertView.setTag(viewHolder);
			} else {
				convertView = View.inflate(context, R.layout.score_card_item2,
						null);
				viewHolder.tv_object = (TextView) convertView.findViewById(R.id.tv_object);
				convertView.setTag(viewHolder);
			}

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		Question question = questionsList.questions.get(position);
		if (isCustomer) {
			// Labels are 1-based: position 0 shows "1".
			viewHolder.tv_question_number.setText(""+(position+1));
			/**
			 * 0:未作答   1:回答正确   2:回答错误
			 **/
			if ("0".equals(question.getAnswerRight())) {
				viewHolder.ll_customer_score.setBackgroundResource(R.drawable.score_no_answer);
				viewHolder.img_score.setBackgroundResource(R.drawable.no_answer);
				viewHolder.tv_question_number.setTextColor(Color.parseColor("#bfbfbf"));
			}else if("1".equals(question.getAnswerRight())) {
				viewHolder.ll_customer_score.setBackgroundResource(R.drawable.score_right);
				viewHolder.img_score.setBackgroundResource(R.drawable.right);
				viewHolder.tv_question_number.setTextColor(Color.WHITE);
			}else if ("2".equals(question.getAnswerRight())) {
				viewHolder.ll_customer_score.setBackgroundResource(R.drawable.score_error);
				viewHolder.img_score.setBackgroundResource(R.drawable.error);
				viewHolder.tv_question_number.setTextColor(Color.WHITE);
			}
			 
			// A new listener is set on every bind so the captured position matches the row now
			// shown, not the one the recycled view showed before.
			viewHolder.ll_customer_score.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClickListener(position);
					}
				}
			});
			
		} else {
			viewHolder.tv_object.setText(""+(position+1));
			// Both an empty answer and the literal text "null" count as unanswered.
			if (StringUtils.isEmpty(question.getAnswerLocal())|| "null".equals(question.getAnswerLocal())) {
				viewHolder.tv_object.setBackgroundResource(R.drawable.score_no_answer);
				viewHolder.tv_object.setTextColor(Color.parseColor("#bfbfbf"));
			}else{
				viewHolder.tv_object.setBackgroundResource(R.drawable.score_objec_answer);
				viewHolder.tv_object.setTextColor(Color.WHITE);
			}
			
			// Re-bound on each call for the same reason as the listener in the isCustomer branch.
			viewHolder.tv_object.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClickListener(position);
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * Holds views for both modes; in each row only the fields of the mode it was inflated in are
	 * set.
	 */
	private class ViewHolder {
		public LinearLayout ll_customer_score;
		public TextView tv_question_number;
		public ImageView img_score;

		public TextView tv_object;
	}
}
