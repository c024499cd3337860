/*
 * Feeds an expandable list in which each group is a Section showing its name and description, and
 * each child is one of that section's CourseWare entries showing its chapter and name. Rows are
 * inflated once and reused through a holder kept in the view tag. A DownLoadDao built from the
 * context is queried for each child. After setDownload(true), downloaded course ware is drawn in
 * the areaschildren colour with the arraw_down icon and the rest in black with the arraw icon.
 * Separately, the constructor flag decides whether downloaded children stay selectable, and
 * setSections swaps the data and refreshes the list.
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

import com.allenex.mainclient.dao.DownLoadDao;
import com.allenex.mainclient.domain.CourseWare;
import com.allenex.mainclient.domain.Section;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.util.LayoutManager;

import java.util.List;

public class MyCourseAdapter4Section extends BaseExpandableListAdapter{

	private Context mContext;
	private List<Section> sections;
	private LayoutInflater mLayoutInflater;
	private DownLoadDao mDownLoadDao;
	
	/**
	 * Constructor flag read only by isChildSelectable; it is separate from isDownload, which
	 * controls row colouring in getChildView.
	 */
	private boolean downlaoded;
	
	/**
	 * Row height in dp shared by group and child rows; it is passed through LayoutManager.dip2px
	 * with mContext each time a row is first inflated.
	 */
	private static final int LIST_GROUP_HEIGHT = 55;
	public MyCourseAdapter4Section(Context context,List<Section> sections,boolean downlaoded) {
		this.mContext = context;
		this.sections = sections;
		this.downlaoded = downlaoded;
		mLayoutInflater = LayoutInflater.from(context);
		mDownLoadDao = new DownLoadDao(context);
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
		ChildViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ChildViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_mycourse_list, null);
			viewHolder.iv1 = (ImageView) convertView.findViewById(R.id.iv_arraw);
			viewHolder.tvChapter = (TextView) convertView.findViewById(R.id.tv_chapter);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			// Inflating with a null parent leaves the row without layout params, so full width and
			// the fixed height are set here, once per newly inflated view.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, LayoutManager.dip2px(mContext, LIST_GROUP_HEIGHT));
			convertView.setLayoutParams(params);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ChildViewHolder) convertView.getTag();
		}
		// Binding runs on every call, for new and recycled views alike; groupPosition indexes
		// sections and childPosition indexes that section's course ware list directly.
		CourseWare cw = sections.get(groupPosition).getCourseWare().get(childPosition);
		viewHolder.tvChapter.setText(cw.getChapter());
		viewHolder.tvName.setText(cw.getName());
		// This block runs only after setDownload(true); colour and icon are set in both branches
		// so a recycled row does not keep another item's downloaded look.
		if(isDownload){
			if(mDownLoadDao.hasDownload(cw)){
				viewHolder.tvChapter.setTextColor(mContext.getResources().getColor(R.color.areaschildren));
				viewHolder.tvName.setTextColor(mContext.getResources().getColor(R.color.areaschildren));
				viewHolder.iv1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.arraw_down));
			}else{
				viewHolder.tvChapter.setTextColor(mContext.getResources().getColor(android.R.color.black));
				viewHolder.tvName.setTextColor(mContext.getResources().getColor(android.R.color.black));
				viewHolder.iv1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.arraw));
			}
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Returns 0 when the list or the section at this position is null, otherwise the size of
		// the section's course ware list, which must itself be non-null.
		if(sections != null && sections.get(groupPosition) != null){
			return sections.get(groupPosition).getCourseWare().size();
		}else{
			return 0;
		}
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return sections == null ? 0 : sections.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_mycourse_section, null);
			holder = new GroupViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvDesc = (TextView) convertView.findViewById(R.id.tv_desc);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, LayoutManager.dip2px(mContext, LIST_GROUP_HEIGHT));
			convertView.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		Section section = sections.get(groupPosition);
		holder.tvName.setText(section.getName());
		holder.tvDesc.setText(section.getDescription());
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// With the constructor flag false every child can be clicked; with it true each call
		// queries the DAO, so a child becomes unselectable once its course ware is recorded as
		// downloaded.
		if(!downlaoded){
			return true;
		}else{
			CourseWare cw = sections.get(groupPosition).getCourseWare().get(childPosition);
			boolean hasDownload = mDownLoadDao.hasDownload(cw);
			//该视频已下载则不需要再下载
			return !hasDownload;
		}
	}
	
	class GroupViewHolder {
		TextView tvName;
		TextView tvDesc;
	}
	
	class ChildViewHolder {
		ImageView iv1;
		TextView tvChapter;
		TextView tvName;
	}
	
	public List<Section> getSections() {
		return sections;
	}
	
	/**
	 * Stores the given list reference itself and notifies observers, so groups and children are
	 * rebuilt from the new data.
	 */
	public void setSections(List<Section> sections) {
		this.sections = sections;
		notifyDataSetChanged();
	}
	public boolean isDownload() {
		return isDownload;
	}
	public void setDownload(boolean isDownload) {
		this.isDownload = isDownload;
	}
	
	/**
	 * Colouring flag for getChildView, false until setDownload is called.
	 */
	private boolean isDownload;
}
