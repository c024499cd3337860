/*
 * Lists course wares as rows showing chapter and name. When the download flag is set through
 * setDownload, each bind asks DownLoadDao whether the course ware has been downloaded and switches
 * text colours and arrow icon to match. When the downloaded flag given to the constructor is true,
 * isEnabled reports downloaded rows as disabled so the list ignores taps on them.
 */
package com.allenex.mainclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allenex.mainclient.dao.DownLoadDao;
import com.allenex.mainclient.domain.CourseWare;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.util.LayoutManager;

import java.util.List;

public class MyCourseAdapter extends BaseAdapter {

	private Context mContext;
	private List<CourseWare> cws;
	private LayoutInflater mLayoutInflater;
	private static final int LIST_HEIGHT = 55;
	/**
	 * Only stored by setDownload; the caller must notify for existing rows to change.
	 */
	private boolean isDownload;
	/**
	 * Fixed at construction and read only by isEnabled.
	 */
	private boolean downloaded;
	private DownLoadDao mDownLoadDao;

	public MyCourseAdapter(Context context, List<CourseWare> cws,
			boolean downloaded) {

		this.mContext = context;
		this.cws = cws;
		this.downloaded = downloaded;
		mLayoutInflater = LayoutInflater.from(context);
		// One DAO per adapter, queried on every bind while the download flag is on and on every
		// isEnabled call.
		mDownLoadDao = new DownLoadDao(context);
	}

	@Override
	public int getCount() {

		return cws == null ? 0 : cws.size();
	}

	@Override
	public Object getItem(int position) {

		return cws.get(position);
	}

	@Override
	public long getItemId(int position) {

		// All rows report id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_mycourse_list,
					null);
			viewHolder.iv1 = (ImageView) convertView.findViewById(R.id.iv_arraw);
			viewHolder.tvChapter = (TextView) convertView
					.findViewById(R.id.tv_chapter);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					LayoutManager.dip2px(mContext, LIST_HEIGHT));
			convertView.setLayoutParams(layoutParams);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		CourseWare cw = cws.get(position);
		viewHolder.tvChapter.setText(cw.getChapter());
		viewHolder.tvName.setText(cw.getName());
		// With the flag off, colours and icon are not touched, so a recycled row keeps whatever an
		// earlier bind set.
		if (isDownload) {
			// Downloaded rows get the down colour and arraw_down icon; others are reset to black
			// and arraw, which recycled rows need because they may carry the downloaded look.
			if (mDownLoadDao.hasDownload(cw)) {
				viewHolder.tvChapter.setTextColor(mContext.getResources()
						.getColor(R.color.down));
				viewHolder.tvName.setTextColor(mContext.getResources()
						.getColor(R.color.down));
				viewHolder.iv1.setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.arraw_down));
			} else {
				viewHolder.tvChapter.setTextColor(mContext.getResources()
						.getColor(android.R.color.black));
				viewHolder.tvName.setTextColor(mContext.getResources()
						.getColor(android.R.color.black));
				viewHolder.iv1.setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.arraw));
			}
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tvName;
		TextView tvChapter;
		ImageView iv1;
	}

	public List<CourseWare> getCws() {
		return cws;
	}

	public void setCws(List<CourseWare> cws) {
		this.cws = cws;
		notifyDataSetChanged();
	}

	public boolean isDownload() {
		return isDownload;
	}

	public void setDownload(boolean isDownload) {
		this.isDownload = isDownload;
	}

	@Override
	public boolean isEnabled(int position) {
		CourseWare cw = cws.get(position);
		if (downloaded) {
			// For example with downloaded true, a course ware the DAO reports as downloaded gives
			// false and cannot be clicked; with downloaded false every row is enabled.
			return mDownLoadDao.hasDownload(cw) ? false : true;
		} else {
			return true;
		}

	}

}
