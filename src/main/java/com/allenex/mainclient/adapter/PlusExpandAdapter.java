/*
 * Feeds a two-level expandable list in which each group row is an Exam and its child rows are the
 * Subject entries returned by that exam's getSubject(). Group rows show the exam name. Child rows
 * show a shortened subject name and an icon chosen from the subject's subscribe state. Both row
 * kinds share one ViewHolder class and one fixed height: LIST_GROUP_HEIGHT, converted by
 * LayoutManager.dip2px. Expanding a group records its position in selectGourpIndex, which callers
 * read alongside selectChildIndex; only its setter changes selectChildIndex.
 */
package com.allenex.mainclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allenex.mainclient.domain.Exam;
import com.allenex.mainclient.domain.Subject;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.util.LayoutManager;
import com.allenex.mainclient.util.StringUtils;

import java.util.List;

/**
 * 科目选择2级ListView适配器
 */
public class PlusExpandAdapter extends BaseExpandableListAdapter {
	
	/**
	 * Row height in dp for both group and child rows; it is passed through LayoutManager.dip2px
	 * before use.
	 */
	private final int LIST_GROUP_HEIGHT = 40;
	private List<Exam> exams;
	private List<Subject> subjects;
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	
	/**
	 * Both selection indices start at -1, meaning nothing is selected; only onGroupExpanded and
	 * the setters change them.
	 */
	private int selectGourpIndex = -1;
	private int selectChildIndex = -1;
	
	/**
	 * setExams runs before mContext is assigned. With a null list the exams field stays null, and
	 * getGroupCount then reports 0 groups.
	 */
	public PlusExpandAdapter(Context context, List<Exam> exams) {
		this.setExams(exams);
		this.mContext = context;
		
		mLayoutInflater = LayoutInflater.from(context);
		
	}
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

	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Indexes straight into the exam's subject list, so positions must lie within getChildrenCount
	 * for that group.
	 */
	public Object getChild(int groupPosition, int childPosition) {
		return exams.get(groupPosition).getSubject().get(childPosition);
	}

	/**
	 * Every id method here returns 0 and hasStableIds is false, so the list cannot tell rows apart
	 * by id.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}
	
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder = null;
		// A new child row is inflated, coloured, sized and tagged with its holder only once;
		// recycled rows take the holder back from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.plus_list_child,
					null);
			
			convertView.setBackgroundColor(mContext.getResources().getColor(
					R.color.areaschildren));
			
			viewHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_group);
			
			viewHolder.plus_child_iv = (ImageView) convertView.findViewById(R.id.plus_child_iv);
			
			viewHolder.tvTitle.setTextSize(17);

			// Child列表Layout
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT, LayoutManager.dip2px(mContext,
							LIST_GROUP_HEIGHT));
			
			convertView.setLayoutParams(lp);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Subject subject = (Subject) exams.get(groupPosition).getSubject().get(
				childPosition);
		
		/**
		 * 标记是否开通了栏目
		 */
		if (subject.getSubscribeState() == 1) {
			// A subscribe state of exactly 1 shows the success icon, and any other value shows the
			// add icon. The image is set on every bind, so a recycled row never keeps the previous
			// subject's icon.
			viewHolder.plus_child_iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.subjectscustomization_middle_success));
		} else {
			viewHolder.plus_child_iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.subjectscustomization_middle_add));
		}
		
		// The name is passed through StringUtils.subString with a limit of 15 before display.
		viewHolder.tvTitle.setText(StringUtils.subString(subject.getName(), 15));
		
		return convertView;
	}

	/**
	 * Returns 0 when groupPosition is past the end of exams or the exam's subject list is null or
	 * empty; otherwise it returns the list size, e.g. an exam with 4 subjects gives 4.
	 */
	public int getChildrenCount(int groupPosition) {
		int i=0;
		
		if (exams.size() <= groupPosition) {
			return i;
		}
		
		List<Subject> subjects = exams.get(groupPosition).getSubject();
		if (subjects == null || subjects.isEmpty()) {
			return i;
		}
		
		i = subjects.size();
		return i;
	}

	public long getCombinedChildId(long groupId, long childId) {
		return 0;
	}

	public long getCombinedGroupId(long groupId) {
		return 0;
	}

	public Object getGroup(int groupPosition) {
		return exams.get(groupPosition);
	}

	/**
	 * A null or empty exam list reports 0 groups, so the list shows nothing.
	 */
	public int getGroupCount() {
		if (exams == null || exams.isEmpty()) {
			return 0;
		} else {
			return exams.size();
		}

	}

	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder = null;
		if (convertView == null) {
			
			viewHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.plud_list_group,
					null);

			viewHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_group);

			// Group列表Layout
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT, LayoutManager.dip2px(mContext,
							LIST_GROUP_HEIGHT));
			convertView.setLayoutParams(lp);
			convertView.setTag(viewHolder);
			
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Exam exam = exams.get(groupPosition);
		
		viewHolder.tvTitle.setText(exam.getName());
		
		// The colour is set to black only while the group is collapsed; no colour is set here for
		// an expanded group, so that row keeps whatever colour its view already has.
		if (!isExpanded) {
			viewHolder.tvTitle.setTextColor(mContext.getResources().getColor(android.R.color.black));
		}
		
		return convertView;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public List<Exam> getExams() {
		return exams;
	}

	/**
	 * A null argument is ignored and the current list is kept; a non-null list replaces the
	 * reference and refreshes the view.
	 */
	public void setExams(List<Exam> exams) {
		if (exams != null) {
			this.exams = exams;
			this.notifyDataSetChanged();
		}
	}

	public boolean hasStableIds() {
		return false;
	}
	
	@Override
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
	}
	@Override
	public void onGroupExpanded(int groupPosition) {
		// Records the expanded group before the base class runs; collapsing a group leaves
		// selectGourpIndex unchanged.
		selectGourpIndex = groupPosition;
		super.onGroupExpanded(groupPosition);
	}

	/**
	 * Shared by group and child rows. Group rows leave plus_child_iv unset because their binding
	 * fills only tvTitle.
	 */
	static class ViewHolder {
		TextView tvTitle;
		public ImageView plus_child_iv;
	}
}
