/*
 * Binds questions to row_update_question rows, showing each question's name and its update time
 * formatted by DateUtils.getTime2.
 */
package com.allenex.mainclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.allenex.mainclient.domain.Question;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.util.DateUtils;

import java.util.List;

/**
 * Updated exam questions: name and update time. A null list shows as empty.
 */
public class UpdateQuestionAdapter extends BaseAdapter {
	private List<Question> questions;
	private LayoutInflater mLayoutInflater;

	/**
	 * The list is stored by reference and may be null; setQuestions can replace it later.
	 */
	public UpdateQuestionAdapter(Context context, List<Question> questions) {
		this.questions = questions;
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return questions == null ? 0 : questions.size();
	}

	@Override
	public Object getItem(int position) {
		return questions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing the parent without attaching lets the row take layout params from the
			// ListView, which attaches it itself.
			convertView = mLayoutInflater.inflate(R.layout.row_update_question, parent, false);
		}
		Question question = questions.get(position);
		((TextView) convertView.findViewById(R.id.update_question_name)).setText(question.getName());
		((TextView) convertView.findViewById(R.id.update_question_time)).setText(DateUtils.getTime2(question.getUpdateTime()));
		return convertView;
	}

	/**
	 * Swaps the reference without notifying, so the owning view needs notifyDataSetChanged
	 * afterwards.
	 */
	public void setQuestions(List<Question> questions) {
		this.questions = questions;
	}
}
