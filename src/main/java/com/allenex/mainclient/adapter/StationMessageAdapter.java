/*
 * Lists messages in row_station_message rows with a title, a creation date formatted by DateUtils,
 * and an unread marker. The list can be passed in the constructor or swapped later through
 * setList.
 */
package com.allenex.mainclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.allenex.mainclient.domain.Message;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.util.DateUtils;

import java.util.List;

/**
 * Station messages: title, date and an unread mark (state 1 is read).
 */
public class StationMessageAdapter extends BaseAdapter {
	/**
	 * May be null; getCount then reports no rows.
	 */
	private List<Message> list;
	private LayoutInflater mLayoutInflater;

	public StationMessageAdapter(Context context, List<Message> list) {
		this.list = list;
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.row_station_message, parent, false);
		}
		Message message = list.get(position);
		((TextView) convertView.findViewById(R.id.station_message_title)).setText(message.getTitle());
		((TextView) convertView.findViewById(R.id.station_message_time)).setText(DateUtils.getTime(message.getCreateDate()));
		// Only state 1 hides the marker and every other state shows it. Visibility is set in both
		// cases because recycled rows keep it.
		convertView.findViewById(R.id.station_message_unread).setVisibility(message.getState() == 1 ? View.GONE : View.VISIBLE);
		return convertView;
	}

	/**
	 * Replaces the reference only; callers refresh the list view themselves.
	 */
	public void setList(List<Message> list) {
		this.list = list;
	}
}
