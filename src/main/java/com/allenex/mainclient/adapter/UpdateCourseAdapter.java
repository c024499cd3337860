/*
 * Shows a list of UpdateCourse entries, each row combining subject name, course name and suggested
 * progress with a formatted update time, recycled through a tag-held ViewHolder.
 */
package com.allenex.mainclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.allenex.mainclient.domain.UpdateCourse;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.util.DateUtils;

import java.util.List;

public class UpdateCourseAdapter extends BaseAdapter {
	private Context context;
	private List<UpdateCourse> courses;
	private LayoutInflater mLayoutInflater;
	/**
	 * Shared holder field, reassigned on each getView call.
	 */
	private ViewHolder viewHolder;

	public UpdateCourseAdapter(Context context, List<UpdateCourse> messages) {
		this.context = context;
		this.courses = messages;
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list yields zero rows.
		return courses == null ? 0 : courses.size();
	}

	@Override
	public Object getItem(int position) {
		return courses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Passing the parent with false applies the layout's root params against the list
			// without attaching the view, since the list adds the row itself.
			convertView = mLayoutInflater.inflate(
					R.layout.update_course_item, parent,false);
			viewHolder.update_course_item_tv = (TextView) convertView
					.findViewById(R.id.update_course_item_tv);
			viewHolder.update_course_item_time = (TextView) convertView
					.findViewById(R.id.update_course_item_time);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		UpdateCourse course = courses.get(position);

		// For example, subject "Math", name "Ch1" and progress "50%" give "[Math Ch1]50%"; a null
		// value shows as "null" through string concatenation.
		viewHolder.update_course_item_tv.setText("["+course.getSubject_name()+" "+course.getName()+"]"+course.getProgress_suggested());
		// The update time is formatted by DateUtils.getTime.
		viewHolder.update_course_item_time.setText(DateUtils.getTime(course.getUpdate_time()));
		return convertView;
	}
	static class ViewHolder {
		public TextView update_course_item_tv;
		public TextView update_course_item_time;
	}
}
