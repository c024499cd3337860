/*
 * Binds a list of subject names to TextView rows from row_filter and marks the selected index in
 * red. The list and the index are set from outside, and neither setter calls notifyDataSetChanged.
 */
package com.allenex.mainclient.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.allenex.mainclient.phone.R;

import java.util.List;

/**
 * Drop-down list of subject names; the row at index is highlighted.
 */
public class FilterTitleAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private List<String> subjects;
	/**
	 * Defaults to 0, so the first row is red until setIndex runs; an index outside the list
	 * colours no row.
	 */
	private int index;

	public FilterTitleAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the adapter can be attached before setSubjects.
		return subjects == null ? 0 : subjects.size();
	}

	@Override
	public Object getItem(int position) {
		return subjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.row_filter, parent, false);
		}
		// This cast holds only while row_filter's root view is a TextView.
		TextView textView = (TextView) convertView;
		textView.setText(subjects.get(position));
		// Recycled rows keep their old colour, so both colours are set on every bind.
		textView.setTextColor(position == index ? Color.RED : Color.BLACK);
		return convertView;
	}

	public List<String> getSubjects() {
		return subjects;
	}

	public void setSubjects(List<String> subjects) {
		this.subjects = subjects;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
