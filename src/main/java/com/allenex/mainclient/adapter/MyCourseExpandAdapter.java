/*
 * Shows an exam catalogue as an expandable list whose groups are the subjects of all exams,
 * flattened in order, and whose children are each subject's courses. setExams builds the flat
 * subjects list that every other method indexes by group position. Child selection is tracked as a
 * group index plus a child index: onGroupExpanded updates the group index, callers set the child
 * index, and getChildView highlights the one child matching both. Group rows switch background,
 * text colour and arrow icon with their expanded state.
 */
package com.allenex.mainclient.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allenex.mainclient.domain.Course;
import com.allenex.mainclient.domain.Exam;
import com.allenex.mainclient.domain.Subject;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.util.LayoutManager;
import com.allenex.mainclient.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MyCourseExpandAdapter extends BaseExpandableListAdapter{
	
	private List<Exam> exams;
	private List<Subject> subjects;
	
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	
	/**
	 * Child row height in dp; group rows use this plus 5, so 45 dp.
	 */
	private final int LIST_GROUP_HEIGHT = 40;
	
	public MyCourseExpandAdapter(Context context,List<Exam> exams) {
		setExams(exams);
		this.mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
	}
	/**
	 * -1 means nothing selected; selectGourpIndex is also overwritten by onGroupExpanded, while
	 * selectChildIndex changes only through its setter.
	 */
	private int selectGourpIndex = -1;
	private int selectChildIndex = -1;
	
	public int getSelectChildIndex() {
		return selectChildIndex;
	}
	
	public void setSelectChildIndex(int selectChildIndex) {
		this.selectChildIndex = selectChildIndex;
	}
	
	public int getSelectGourpIndex() {
		return selectGourpIndex;
	}
	
	public void setSelectGourpIndex(int selectGourpIndex) {
		this.selectGourpIndex = selectGourpIndex;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.course_list_group, null);
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.areaschildren));
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_group);
			// Child rows reuse the group layout with a smaller text size of 14, and only group
			// rows look up and show the arrow image.
			viewHolder.tvTitle.setTextSize(14);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, LayoutManager.dip2px(mContext, LIST_GROUP_HEIGHT));
			convertView.setLayoutParams(params);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Course course = subjects.get(groupPosition).getCourse().get(childPosition);
		viewHolder.tvTitle.setText(StringUtils.subString(course.getName(), 30));
		// Both indices must match: with selectGourpIndex 1 and selectChildIndex 2, only child 2 of
		// group 1 gets areaschildrenselected, while child 2 of group 0 stays plain. Both branches
		// set the colour, so a recycled row loses an old highlight.
		if(selectChildIndex == (int) childPosition && selectGourpIndex == (int) groupPosition){
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.areaschildrenselected));
		}else{
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.areaschildren));
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<Course> courses = subjects.get(groupPosition).getCourse();
		// A subject with a null or empty course list reports 0 children, so expanding it shows
		// nothing.
		return (courses == null || courses.isEmpty()) ? 0 : courses.size();
	}

	@Override
	public long getCombinedChildId(long groupId, long childId) {
		return 0;
	}

	@Override
	public long getCombinedGroupId(long groupId) {
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return subjects.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return (subjects == null || subjects.isEmpty()) ? 0 : subjects.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.course_list_group, null);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_group);
			holder.ivGroup = (ImageView) convertView.findViewById(R.id.iv_group);
			holder.ivGroup.setVisibility(View.VISIBLE);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, LayoutManager.dip2px(mContext, LIST_GROUP_HEIGHT + 5));
			convertView.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Subject subject = subjects.get(groupPosition);
		// Title is the subject name followed by its year in full-width parentheses.
		holder.tvTitle.setText(subject.getName() + "（" + subject.getYear() + "）");
		// Style is set in both branches because the view may be recycled from a row in the other
		// state.
		if (isExpanded) {
			convertView.setBackgroundResource(R.color.mycourse_group_selected_bg);
			holder.tvTitle.setTextColor(Color.parseColor("#7F7F7F"));
			holder.ivGroup.setImageResource(R.drawable.down);
		} else {
			convertView.setBackgroundResource(R.color.mycourse_group_unselected_bg);
			holder.tvTitle.setTextColor(mContext.getResources().getColor(android.R.color.black));
			holder.ivGroup.setImageResource(R.drawable.right);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	public List<Exam> getExams() {
		return exams;
	}
	
	public void setExams(List<Exam> exams) {
		long time = System.currentTimeMillis();
		// A null argument is ignored, keeping the previous exams and subjects. Otherwise subjects
		// is rebuilt as a new list, skipping exams whose subject list is null, and observers are
		// notified.
		if(exams != null){
			this.exams = exams;
			subjects = new ArrayList<Subject>();
			for (Exam exam : exams) {
				List<Subject> ss = exam.getSubject();
				if(ss != null){
					for (Subject subject : ss) {
						subjects.add(subject);
					}
				}
			}
			notifyDataSetChanged();
		}
	}
	
	@Override
	public boolean hasStableIds() {
		return false;
	}
	
	@Override
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
	}
	
	@Override
	public void onGroupExpanded(int groupPosition) {
		// Records the most recently expanded group as selected; selectChildIndex is left
		// unchanged, so a child index set earlier now points at that position in this group.
		selectGourpIndex = groupPosition;
		super.onGroupExpanded(groupPosition);
	}
	
	static class ViewHolder {
		TextView tvTitle;
		ImageView ivGroup;
	}
	
	
	public List<Subject> getSubjects() {
		return subjects;
	}
	
	/**
	 * Replaces the groups directly, without rebuilding from exams or calling notifyDataSetChanged.
	 */
	public void setSubjects(List<Subject> subjects) {
		this.subjects = subjects;
	}
}
