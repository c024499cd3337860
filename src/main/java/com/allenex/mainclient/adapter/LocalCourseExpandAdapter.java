/*
 * Shows an expandable list whose groups are the subjects of all given exams flattened into one
 * list, and whose children are each subject's courses. setExams rebuilds that flat list in exam
 * order and then subject order, and every group position the list passes in indexes it. Group rows
 * show subject name and year plus downloaded and total course-ware counts, the counts hidden while
 * the group is expanded; child rows show the course name, its downloaded count from
 * DownLoadService and its course count. One child is highlighted when both selectGourpIndex, set
 * on expand, and selectChildIndex, set by the caller, match its position.
 */
package com.allenex.mainclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allenex.mainclient.domain.Course;
import com.allenex.mainclient.domain.Exam;
import com.allenex.mainclient.domain.Subject;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.service.DownLoadService;
import com.allenex.mainclient.util.LayoutManager;
import com.allenex.mainclient.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 本地课程弹出的adapter
 * 
 */
public class LocalCourseExpandAdapter extends BaseExpandableListAdapter {
	private Context mContext;

	private List<Exam> exams;
	private List<Subject> subjects;
	private LayoutInflater mLayoutInflater;
	private static final int LIST_GROUP_HEIGHT = 49;
	/**
	 * -1 matches no group position, so no child is highlighted until a group is expanded or this
	 * is set.
	 */
	private int selectGourpIndex = -1;
	/**
	 * Set only by the caller; expanding a group does not reset it, so the same child index is
	 * highlighted in whichever group was expanded last.
	 */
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

	public LocalCourseExpandAdapter(Context context, List<Exam> exams) {
		super();
		// Called before mContext and the inflater are set; it only builds the subject list and
		// notifies, inflating nothing. A null exams list is ignored, leaving subjects null and
		// getGroupCount at 0.
		this.setExams(exams);
		this.mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the list ask isChildSelectable for each item instead of assuming
		// all are enabled.
		return false;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		// The group index selects from the flattened subjects, not from exams.
		return subjects.get(groupPosition).getCourse().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {

		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(
					R.layout.localcourse_list_child, null);
			// This background is replaced on every bind by the selection check below.
			convertView.setBackgroundColor(mContext.getResources().getColor(
					R.color.areaschildren));
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_group);

			holder.mLocalcource_Downlaoded_Num = (TextView) convertView
					.findViewById(R.id.localcource_downlaoded_num);
			holder.mLocalcource_Downlaoding_Num = (TextView) convertView
					.findViewById(R.id.localcource_downlaoding_num);

			// setTextSize with a plain number uses scaled pixels, so the title is 17 sp.
			holder.tvTitle.setTextSize(17);
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					LayoutManager.dip2px(mContext, LIST_GROUP_HEIGHT));
			convertView.setLayoutParams(layoutParams);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Course course = subjects.get(groupPosition).getCourse()
				.get(childPosition);
		// Course names are passed to StringUtils.subString with a limit of 15.
		holder.tvTitle.setText(StringUtils.subString(course.getName(), 15));
		// Queried from DownLoadService each time the row binds, so the count follows downloads
		// once the list redraws.
		int downLoadCount = DownLoadService
				.getDownLoadCount(mContext, course);
		// Appending "" turns the int into a String; passing the int alone would select the setText
		// overload that treats it as a string resource id.
		holder.mLocalcource_Downlaoded_Num.setText(downLoadCount + "");
		holder.mLocalcource_Downlaoding_Num.setText(course.getCourceCount()
				+ "");

		// Both indices must match; for example after group 2 is expanded and
		// setSelectChildIndex(0) is called, only child 0 of group 2 gets the selected colour and
		// every other rebound row is set back to white.
		if (selectChildIndex == childPosition
				&& selectGourpIndex == groupPosition) {
			convertView
					.setBackgroundColor(mContext
							.getResources()
							.getColor(R.color.color_localcourseexpand_child_selected));
		} else {
			convertView
					.setBackgroundColor(mContext.getResources().getColor(
							android.R.color.white));
		}
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {


		// A group index past the end of the flat list yields 0 rather than an
		// IndexOutOfBoundsException.
		if (subjects.size()<=groupPosition) {
			return 0;
		}
		List<Course>courses=subjects.get(groupPosition).getCourse();
		// Null and empty course lists both count as no children.
		return courses!=null && !courses.isEmpty()?courses.size():0;
	}

	@Override
	public long getCombinedChildId(long groupId, long childId) {

		// Every group and child gets combined id 0; with hasStableIds false the list does not rely
		// on these ids.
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
		return subjects != null && !subjects.isEmpty() ? subjects.size() : 0;
	}

	@Override
	public long getGroupId(int groupPosition) {

		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(
					R.layout.localcourse_list_group, null);

			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_group);
			holder.mLocalcource_Downlaoded_Num_Group = (TextView) convertView
					.findViewById(R.id.localcource_downlaoded_num_group);
			holder.mLocalcource_Toltal_Num_group = (TextView) convertView
					.findViewById(R.id.localcource_downlaoding_num_group);
			holder.mLocalcource_Subject_Cwnum = (RelativeLayout) convertView
					.findViewById(R.id.localcource_subject_cwnum);
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					LayoutManager.dip2px(mContext, LIST_GROUP_HEIGHT));
			convertView.setLayoutParams(layoutParams);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Subject subject = subjects.get(groupPosition);
		// The left figure is the subject's downloaded course-ware count from DownLoadService, the
		// right one the subject's own total.
		holder.mLocalcource_Downlaoded_Num_Group.setText(DownLoadService
				.getTotalCwCount(mContext,subject)+ "");
		holder.mLocalcource_Toltal_Num_group.setText(subject.getTotalCwCount()
				+ "");
		// Uses full-width parentheses, for example a subject named Math with year 2015 shows as
		// Math（2015）.
		holder.tvTitle.setText(subject.getName() + "（" + subject.getYear()
				+ "）");
		// Expanded groups get the selected background; the title colour is black in both branches.
		if (isExpanded) {
			convertView
					.setBackgroundResource(R.color.mycourse_group_selected_bg);

			holder.tvTitle.setTextColor(mContext.getResources().getColor(
					android.R.color.black));

			// 展开时，numRL隐藏
			holder.mLocalcource_Subject_Cwnum.setVisibility(View.INVISIBLE);

		} else {
			convertView.setBackgroundResource(android.R.color.white);

			holder.tvTitle.setTextColor(mContext.getResources().getColor(
					android.R.color.black));

			// numRl展示已下载课件信息
			holder.mLocalcource_Subject_Cwnum.setVisibility(View.VISIBLE);

		}

		return convertView;
	}

	/**
	 * One holder type serves both row kinds: child rows fill tvTitle and the two child counts,
	 * group rows fill tvTitle, the two group counts and the count container.
	 */
	static class ViewHolder {
		TextView tvTitle;
		public TextView mLocalcource_Downlaoded_Num;
		public TextView mLocalcource_Downlaoding_Num;

		public TextView mLocalcource_Downlaoded_Num_Group;
		public TextView mLocalcource_Toltal_Num_group;
		public RelativeLayout mLocalcource_Subject_Cwnum;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}

	public List<Exam> getExams() {
		return exams;
	}

	public void setExams(List<Exam> exams) {
		if (exams != null) {
			this.exams = exams;
			// A new list is built on each call, so subjects gathered from an earlier exams list
			// are discarded rather than appended to.
			subjects = new ArrayList<Subject>();
			Iterator<Exam> examIter=exams.iterator();
			while(examIter.hasNext()){
				List<Subject>ss=examIter.next().getSubject();
				// Exams without a subject list contribute nothing.
				if (ss!=null) {
				Iterator<Subject>subjectIter=ss.iterator();
				while(subjectIter.hasNext()){
					subjects.add(subjectIter.next());
				}
				
				}
			}
			// Notifies only when a non-null list was given.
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
		// Records the expanded group for child highlighting; collapsing leaves the value in place.
		selectGourpIndex = groupPosition;
		super.onGroupExpanded(groupPosition);
	}
}
