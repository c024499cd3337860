/*
 * Drives an expandable list of the subjects of all exams, with each subject's courses as children,
 * and also supplies the header callbacks that CustomExpandableListView asks of a HeaderAdapter.
 * setExams flattens exams into the subjects list that every method indexes by group position.
 * Selection is a group index plus a child index, and expanding a different group clears the child
 * index. The header side reports a state for a position, writes the group title into the header
 * view, and keeps per-group click statuses in groupStatusMap, defaulting to the constructor's
 * isExpanded flag. getHeaderState reads expansion from the list given to setListView, so that must
 * be set first.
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
import com.allenex.mainclient.view.CustomExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyCourseExpandAdapter2 extends BaseExpandableListAdapter implements CustomExpandableListView.HeaderAdapter {

    private List<Exam> exams;
    private List<Subject> subjects;
    /**
     * Maps a group position to the click status stored by setGroupClickStatus; positions never
     * stored fall back to the isExpanded default.
     */
    private HashMap<Integer, Integer> groupStatusMap = new HashMap<Integer, Integer>();
    private Context mContext;
    private LayoutInflater mLayoutInflater;

    private final int LIST_GROUP_HEIGHT = 40;
    /**
     * Default click status for groups with no stored entry, 1 when true and 0 when false;
     * unrelated to the isExpanded parameter of getGroupView.
     */
    private boolean isExpanded;

    public MyCourseExpandAdapter2(Context context, List<Exam> exams, boolean isExpanded) {
        // setExams runs before mContext is assigned; it only rebuilds the lists and notifies, so
        // it does not touch the context.
        setExams(exams);
        this.mContext = context;
        this.isExpanded = isExpanded;
        mLayoutInflater = LayoutInflater.from(context);
    }

    private int selectGourpIndex = -1;
    private int selectChildIndex = -1;
    /**
     * Used by getHeaderState to ask whether a group is expanded; null until setListView is called.
     */
    private CustomExpandableListView listView;

    public CustomExpandableListView getListView() {
        return listView;
    }

    public void setListView(CustomExpandableListView listView) {
        this.listView = listView;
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
            viewHolder.tvTitle.setTextSize(14);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, LayoutManager.dip2px(mContext, LIST_GROUP_HEIGHT));
            convertView.setLayoutParams(params);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Course course = subjects.get(groupPosition).getCourse().get(childPosition);
        viewHolder.tvTitle.setText(StringUtils.subString(course.getName(), 30));
        // Only the child whose group and child positions both equal the stored selection is
        // highlighted, e.g. group 1 child 2. Both branches set the colour, so a recycled row drops
        // an old highlight.
        if ((selectChildIndex == (int) childPosition) && (selectGourpIndex == (int) groupPosition)) {
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.areaschildrenselected));
        } else {
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.areaschildren));
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int result = 0;
        // Returns 0 instead of indexing a null or empty subjects list, e.g. when getHeaderState
        // calls this before any exams are set.
        if (subjects != null && !subjects.isEmpty()) {
            List<Course> courses = subjects.get(groupPosition).getCourse();
            result = (courses == null || courses.isEmpty()) ? 0 : courses.size();
        }
        return result;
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
            // Group rows are 5 dp taller than child rows: 45 dp versus 40.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, LayoutManager.dip2px(mContext, LIST_GROUP_HEIGHT + 5));
            convertView.setLayoutParams(params);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Subject subject = subjects.get(groupPosition);
        // Same name（year） title format that configureHeader writes into the header.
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
        if (exams != null) {
            this.exams = exams;
            subjects = new ArrayList<Subject>();
            for (Exam exam : exams) {
                List<Subject> ss = exam.getSubject();
                if (ss != null) {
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
        // Expanding a different group selects it and clears selectChildIndex, so no child in the
        // newly expanded group is shown as selected.
        if (selectGourpIndex != groupPosition) {
            selectChildIndex = -1;
        }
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

    public void setSubjects(List<Subject> subjects) {
        // Replaces the groups directly, without rebuilding from exams or calling
        // notifyDataSetChanged.
        this.subjects = subjects;
    }


    @Override
    public int getHeaderState( int groupPosition, int childPosition) {
        // For a group with 3 children, childPosition 2 gives 2 and childPosition 0 or 1 gives 1.
        // For -1, the group row, it gives 0 when collapsed and 1 when expanded. A group with no
        // children has childCount - 1 equal to -1, so its group row returns 2 before the expansion
        // check is reached.
        final int childCount = getChildrenCount(groupPosition);

        // header state: 2 on the group's last child, 0 on a collapsed group, otherwise 1
        if (childPosition == childCount - 1) {
            return 2;
        } else if (childPosition == -1&& !listView.isGroupExpanded(groupPosition)) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void configureHeader(View header, int groupPosition, int childPosition, int alpha) {
        if (subjects != null) {
            // Writes the group title into the header's tv_group, so the header view must contain
            // that id; a null subjects list or null entry leaves the header text unchanged.
            Subject subject = subjects.get(groupPosition);
            if (subject != null) {

                ((TextView) header.findViewById(R.id.tv_group)).setText(subject.getName() + "（" + subject.getYear() + "）");
            }
        }

    }

    @Override
    public void setGroupClickStatus(int groupPosition, int status) {
        // Overwrites any earlier status for this position. Entries are keyed by position and
        // setExams does not clear them, so they apply to whatever subject sits there after new
        // data arrives.
        groupStatusMap.put(groupPosition, status);

    }

    @Override
    public int getGroupClickStatus(int groupPosition) {
        if (groupStatusMap.containsKey(groupPosition)) {
            return groupStatusMap.get(groupPosition);
        }
        // With no stored status, a group reports 1 if the adapter was built with isExpanded true,
        // else 0.
        return isExpanded ? 1 : 0;
    }

    public void clear() {
    }


}
