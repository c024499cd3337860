package com.allenex.mainclient.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allenex.mainclient.domain.ExaminationPaper;
import com.allenex.mainclient.phone.R;

import java.util.List;

/**
 * Expandable list of exam papers grouped by name. Group i of groupArray owns child list i of
 * childArray. Both setters must be called before the list is shown, because the counts read them
 * directly.
 */
public class ExamListAdapter extends BaseExpandableListAdapter{
	
	private Context context;
	
	private LayoutInflater mLayoutInflater;
	
	private Handler handler;
	
	private List<String> groupArray;
	
	private List<List<ExaminationPaper>> childArray;
	
	public ExamListAdapter(Context context,Handler handler){
		this.context=context;
		this.handler = handler;
		mLayoutInflater = LayoutInflater.from(context);
	}
	
	class ViewHolder{
		TextView tv_group_name;
		LinearLayout ll_layout;
		LinearLayout ll_download;
		ImageView iv_download;
		
		TextView tv_child_name;
		ImageView iv_yuandian;
	}

	public List<String> getGroupArray() {
		return groupArray;
	}

	/**
	 * Neither setter notifies the list, so callers must call notifyDataSetChanged after changing
	 * the data.
	 */
	public void setGroupArray(List<String> groupArray) {
		this.groupArray = groupArray;
	}

	public List<List<ExaminationPaper>> getChildArray() {
		return childArray;
	}

	public void setChildArray(List<List<ExaminationPaper>> childArray) {
		this.childArray = childArray;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childArray.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		if(convertView==null){
			viewholder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.exam_list_child_item, null);
			viewholder.tv_child_name = (TextView) convertView.findViewById(R.id.tv_child_name);
			viewholder.iv_yuandian= (ImageView) convertView.findViewById(R.id.iv_yuandian);
			convertView.setTag(viewholder);
		}else{
			viewholder = (ViewHolder) convertView.getTag();
		}
		
		ExaminationPaper epaper = childArray.get(groupPosition).get(childPosition);
		// The dot shows only for papers not yet read. A null paper leaves the recycled row's text
		// and dot unchanged.
		if(epaper!=null){
			viewholder.tv_child_name.setText(epaper.getSubject());
			boolean isSee =epaper.isReaded();
			if(isSee){
				viewholder.iv_yuandian.setVisibility(View.INVISIBLE);
			}else{
				viewholder.iv_yuandian.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group with no matching child list reports 0 children. This lets groupArray be longer
		// than childArray.
		return groupPosition<childArray.size()?childArray.get(groupPosition).size():0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupArray.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupArray.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		if(convertView==null){
			viewholder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.exam_list_group_item, null);
			viewholder.ll_layout = (LinearLayout)convertView.findViewById(R.id.ll_layout);
			viewholder.tv_group_name = (TextView) convertView.findViewById(R.id.tv_group_name);
			viewholder.ll_download = (LinearLayout) convertView.findViewById(R.id.ll_download);
			viewholder.iv_download= (ImageView)convertView.findViewById(R.id.iv_download);
			convertView.setTag(viewholder);
		}else{
			viewholder = (ViewHolder) convertView.getTag();
		}
		
		String groupName = groupArray.get(groupPosition);
		if(groupName!=null){
			viewholder.tv_group_name.setText(groupName);
		}
		// An expanded group gets a light grey background. Its download area is shown only when it
		// has at least one paper.
		if(isExpanded){
			viewholder.ll_layout.setBackgroundColor(Color.rgb(240, 240, 240));
			if(groupPosition<childArray.size()){
				List<ExaminationPaper> list = childArray.get(groupPosition);
				if(list!=null&&list.size()>0){
					viewholder.ll_download.setVisibility(View.VISIBLE);
					viewholder.iv_download.setVisibility(View.VISIBLE);
				}
			}
		}else{
			viewholder.ll_layout.setBackgroundColor(Color.WHITE);
			viewholder.ll_download.setVisibility(View.INVISIBLE);
			viewholder.iv_download.setVisibility(View.INVISIBLE);
		}
		viewholder.ll_download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The handler receives what=88 with the group position in arg1.
				Message msg = handler.obtainMessage();
				msg.what = 88;
				msg.arg1=groupPosition;
				handler.sendMessage(msg);
			}
		});
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they change whenever the data changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
