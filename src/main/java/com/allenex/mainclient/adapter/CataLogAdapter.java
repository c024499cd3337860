/*
 * Lists course-ware entries as catalog rows of chapter and name, drawing the entry at currCwIndex
 * in allenex_red and every other entry in black. Both setters change state and then call
 * notifyDataSetChanged, so the list redraws with the new data or the new highlight.
 */
package com.allenex.mainclient.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allenex.mainclient.domain.CourseWare;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.util.LayoutManager;

import java.util.List;

public class CataLogAdapter extends BaseAdapter {
	/**
	 * Row height in dp, turned into pixels by LayoutManager.dip2px for the device.
	 */
	private static final int LIST_HEIGHT = 50;
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private List<CourseWare> cws;
	/**
	 * Starts at 0, so the first row is highlighted until setCurrCwIndex is called.
	 */
	private int currCwIndex;
	public CataLogAdapter(Context mContext, List<CourseWare> cws){
		this.mContext = mContext;
		this.cws = cws;
		this.mLayoutInflater = LayoutInflater.from(mContext);
	}
	@Override
	public int getCount() {
		return cws == null ? 0 : cws.size();
	}
	@Override
	public Object getItem(int index) {
		return cws.get(index);
	}
	@Override
	public long getItemId(int index) {
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
				convertView = mLayoutInflater.inflate(R.layout.item_catalog_list, null);
				viewHolder.tvChapter = (TextView) convertView.findViewById(R.id.tv_chapter);
				viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				// The row is inflated with no parent, so its layout's root params are not applied;
				// these explicit params make it full width and LIST_HEIGHT dp tall.
				AbsListView.LayoutParams lp=new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, LayoutManager.dip2px(mContext, LIST_HEIGHT));
				convertView.setLayoutParams(lp);
				convertView.setTag(viewHolder);
	        } else {
	        	viewHolder = (ViewHolder) convertView.getTag();
	        }
	        CourseWare cw = cws.get(position);
	        viewHolder.tvChapter.setText(cw.getChapter());
	        viewHolder.tvName.setText(cw.getName());
	        // Colour is set in both branches because a recycled row may still carry the highlight.
	        if(position == currCwIndex){
	        	viewHolder.tvChapter.setTextColor(mContext.getResources().getColor(R.color.allenex_red));
	        	viewHolder.tvName.setTextColor(mContext.getResources().getColor(R.color.allenex_red));
	        }else{
	        	viewHolder.tvChapter.setTextColor(Color.BLACK);
	        	viewHolder.tvName.setTextColor(Color.BLACK);
	        }
		return convertView;
	}
	
	static class ViewHolder{
		ImageView iv1;
		TextView tvChapter;
		TextView tvName;
	}
	public List<CourseWare> getCws() {
		return cws;
	}
	public void setCws(List<CourseWare> cws) {
		this.cws = cws;
		this.notifyDataSetChanged();
	}
	public int getCurrCwIndex() {
		return currCwIndex;
	}
	public void setCurrCwIndex(int currCwIndex) {
		this.currCwIndex = currCwIndex;
		this.notifyDataSetChanged();
	}
	@Override
	public boolean isEnabled(int position) {
		return true;
	}
	
}
