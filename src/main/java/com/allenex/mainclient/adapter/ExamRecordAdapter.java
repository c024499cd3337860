/*
 * Binds examination papers to list rows, showing each paper's subject and its update time. getView
 * reuses the row's views through a ViewHolder stored as the row tag. It cuts long subjects short
 * and formats the update time with a shared month-day, hour-minute pattern. setRecords and clear
 * both redraw the list after changing its data.
 */
package com.allenex.mainclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.allenex.mainclient.domain.ExaminationPaper;
import com.allenex.mainclient.phone.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 考试记录列表Adapter
 */
public class ExamRecordAdapter extends BaseAdapter {
	/** 日期输出格式 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM-dd HH:mm");
	private LayoutInflater mLayoutInflater;
	private List<ExaminationPaper> records;
	
	public ExamRecordAdapter(Context context, List<ExaminationPaper> records) {
		this.records = records;
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return records == null ? 0 : records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(
					R.layout.exam_record_list, null);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.rtv_name);
			viewHolder.tvRecord = (TextView) convertView.findViewById(R.id.rtv_record);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ExaminationPaper record = records.get(position);
		String name = record.getSubject();
		// Subjects longer than 38 characters keep their first 38 characters plus an ellipsis. A
		// 50-character subject shows as 38 characters followed by "……", and a null subject is
		// passed through unchanged.
		if(name!=null&&name.length()>38){
			name = new StringBuilder(name.substring(0, 38)).append("……").toString();
		}
		viewHolder.tvName.setText(name);
		// The update time is treated as milliseconds since the epoch, for example "03-07 14:05".
		viewHolder.tvRecord.setText(DATE_FORMAT.format(new Date(record.getUpdateTime())));
		// The row view's id is set to its current position, and it changes each time the view is
		// recycled.
		convertView.setId(position);
		return convertView;
	}
	
	public List<ExaminationPaper> getRecords() {
		return records;
	}

	public void setRecords(List<ExaminationPaper> records) {
		this.records = records;
		notifyDataSetChanged();
	}

	public void clear(){
		// Empties the list object passed in by the caller, so the caller's own list is cleared
		// too. Requires a non-null list.
		records.clear();
		notifyDataSetChanged();
	}
	
	private final static class ViewHolder{
		TextView tvName;
		TextView tvRecord;
	}
}
