/*
 * Lists downloaded or downloading course ware and shows each item's download status next to its
 * chapter and name. notifyDataSetChanged first copies the global DownloadRunable's current task,
 * waiting queue and failure list into fields, then redraws. getView's status lookup reads
 * mDownloadRunable, so notifyDataSetChanged or setCws must run before the first row is drawn. Each
 * course ware is matched to download tasks by an id joined from its user, exam, subject, course,
 * section and uid values. Checking a row's box writes the flag back to the course ware and sends
 * message 0 to the handler given by the activity. updateUI lets a caller restate one row from a
 * single task's state code.
 */
package com.allenex.mainclient.adapter;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.allenex.mainclient.activity.DowmLoadDetailActivity;
import com.allenex.mainclient.domain.CourseWare;
import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.download.DownloadRunable;
import com.allenex.mainclient.download.DownloadTask;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.service.DownLoadService;
import com.allenex.mainclient.util.CommonUtils;
import com.allenex.mainclient.util.LayoutManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 本地下载列表
 */
public class LocalCourseAdapter extends BaseAdapter {
	private String tag = LocalCourseAdapter.class.getSimpleName();

	private LayoutInflater mLayoutInflater;
	private List<CourseWare> cws;
	private DowmLoadDetailActivity mContext;
	protected static final int UPDATEUI_LOADING = 0;
	protected static final int UPDATEUI_ALL = 1;

	/**
	 * Row height in dip, converted to pixels when each row view is first created.
	 */
	private static final int LIST_HEIGHT = 55;

	/** 是否显示choice框 **/
	private boolean showCheckBox;
	private DownloadRunable mDownloadRunable;
	private LinkedBlockingQueue<DownloadTask> mTasks;
	private List<DownloadTask> mFailTask;
	private CopyOnWriteArrayList<DownloadTask> cfailTask;

	private DownloadTask task;

	private Handler handler2;

	/**
	 * Visibility applied to every row's status text, fixed when the adapter is built.
	 */
	private int mVisibility;

	public LocalCourseAdapter(DowmLoadDetailActivity context,
			List<CourseWare> cws, int visibility,Handler handler) {
		this.handler2=handler;
		mContext = context;
		this.cws = cws;
		mLayoutInflater = LayoutInflater.from(mContext);
		mVisibility = visibility;
		cfailTask = new CopyOnWriteArrayList<DownloadTask>();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (CommonUtils.logEnabled()) {
			CommonUtils.log(tag, "getView pos=" + " " + position);
		}
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(
					R.layout.item_localcourse_donwload_list, null);

			viewHolder.mLocalcource_Cb = (CheckBox) convertView
					.findViewById(R.id.localcource_cb);
			viewHolder.tvChapter = (TextView) convertView
					.findViewById(R.id.tv_chapter);
			viewHolder.tvName = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.mLocalcource_Downlaod_Item_State=(TextView) convertView.findViewById(R.id.localcource_downlaod_item_state);

			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					LayoutManager.dip2px(mContext, LIST_HEIGHT));
			convertView.setLayoutParams(params);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final CourseWare cw = cws.get(position);

		// The listener is attached before the box is set from cw.isChecked. A recycled box whose
		// old state differs therefore fires this listener, which writes cw's own value back and
		// sends message 0. If the order were reversed, the old listener would change the previous
		// row's course ware.
		viewHolder.mLocalcource_Cb
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if(buttonView.isChecked()){
							cw.isChecked=true;
						}else {
							cw.isChecked=false;
						}
						handler2.sendEmptyMessage(0);
					}
				});

		if (cw.isChecked) {
			viewHolder.mLocalcource_Cb.setChecked(true);
		} else {
			viewHolder.mLocalcource_Cb.setChecked(false);
		}

		if (showCheckBox) {
			viewHolder.mLocalcource_Cb.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the checkbox's space, so row content stays in place
			// when the boxes are toggled.
			viewHolder.mLocalcource_Cb.setVisibility(View.INVISIBLE);
		}
		viewHolder.tvChapter.setText(cw.getChapter());
		viewHolder.tvName.setText(cw.getName());
		setState(cw, viewHolder.mLocalcource_Downlaod_Item_State);
		viewHolder.mLocalcource_Downlaod_Item_State.setVisibility(mVisibility);
		return convertView;
	}

	/**
	 * Each later check overwrites the text of the earlier ones. The paused text is the default,
	 * then the current-task text, then the waiting text, then the failure texts, so a failure
	 * entry wins over all the others.
	 */
	private void setState(CourseWare cw, TextView tv) {

		// 获取正在下载的任务
		DownloadTask currTask = mDownloadRunable.getTask();

		LinkedBlockingQueue<DownloadTask> dlTask = mDownloadRunable.getTasks();

		List<DownloadTask> failTask = mDownloadRunable.getFailTasks();

		tv.setText("已暂停");

		// 判断uid是否相同
		String tid = cw.getUserId() + "_" + cw.getExamId() + "_"
				+ cw.getSubjectId() + "_" + cw.getCourseId() + "_"
				+ cw.getSectionId() + "_" + cw.getUid();

		/** 如果是正在下载 **/
		if (currTask != null) {
			if (tid.equals(currTask.getUId())) {
				tv.setText("正在下载 " + currTask.getPercent() + "%");
			}
			// When the current task's state is 1, every row is set back to the paused text,
			// whether or not it matches the current task.
			if (currTask.getDownloadState() == 1) {
				tv.setText("已暂停");
			}
		}

		/** 如果是等待队列 **/
		Iterator<DownloadTask> iterator = dlTask.iterator();
		while (iterator.hasNext()) {
			DownloadTask downloadTask = iterator.next();
			if (downloadTask.getUId().equals(tid)) {
				tv.setText("等待下载");
			}
		}

		/** 失败队列 **/
		for (DownloadTask task : failTask) {
			if (task.getUId().equals(tid)) {
				int state = task.getDownloadState();
				// Failure state 2 shows the connection-failure text and state 4 shows the
				// damaged-courseware text. Any other state leaves the earlier text.
				if (state == 2) {
					tv.setText("连接失败轻点重试");
				} else if (state == 4) {
					tv.setText("课件有损坏,下载失败");
				}
			}
		}

	}

	/**
	 * 更新UI
	 */
	public void updateUI(DownloadTask downloadTask, final CourseWare cw,
			TextView tv, View convertView) {
		// Built the same way as the id in setState, so both methods match the same tasks.
		String mUid = cw.getUserId() + "_" + cw.getExamId() + "_"
				+ cw.getSubjectId() + "_" + cw.getCourseId() + "_"
				+ cw.getSectionId() + "_" + cw.getUid();
		if (downloadTask == null) {
			// With no task, the percentage comes from DownLoadService's stored record for this
			// course ware.
			tv.setText("已暂停"
					+ DownLoadService.getDownload(mContext, cw).getPercent()
					+ "%");
		} else if (downloadTask.getUId().equals(mUid)) {
			switch (downloadTask.getDownloadState()) {
			case 0:
				tv.setText("正在下载 " + downloadTask.getPercent() + "%");
				// Reaching 100 percent asks the activity to rebuild its list.
				if (downloadTask.getPercent() == 100) {
					mContext.refreshListview();
				}
				break;
			case 1:
				tv.setText("已暂停 " + downloadTask.getPercent() + "%");
				break;
			case 2:
				tv.setText("服务器连接失败，轻点重试");
				break;
			case 3:
				tv.setText("等待下载");
				break;
			case 4:
				tv.setText("课件有损坏,下载失败");
				break;

			default:
				break;
			}
			// The handled task is stored on the row view under tag_first, apart from the
			// ViewHolder kept in the plain tag.
			convertView.setTag(R.id.tag_first, downloadTask);
		}
	}

	static class ViewHolder {
		public CheckBox mLocalcource_Cb;
		TextView tvChapter;
		TextView tvName;
		public TextView mLocalcource_Downlaod_Item_State;
		ImageView iv1;
	}

	/**
	 * @return the cws
	 */
	public List<CourseWare> getCws() {
		return cws;
	}

	/**
	 * @param cws
	 *            the cws to set
	 */
	public void setCws(List<CourseWare> cws) {
		// Redrawing through this class's notifyDataSetChanged also refreshes the task snapshot.
		this.cws = cws;
		notifyDataSetChanged();
		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.BaseAdapter#notifyDataSetChanged()
	 */
	@Override
	public void notifyDataSetChanged() {
		// The snapshot is taken on every redraw, so setState and getDownloadCws see the state as
		// of the last notify.
		mDownloadRunable = GlobalModel.getInstance().getDownloadRunable();
		mTasks = mDownloadRunable.getTasks();
		task = mDownloadRunable.getTask();
		
		if(task!=null){
			System.out.println(task);
		}
		mFailTask = mDownloadRunable.getFailTasks();
		if (mTasks != null) {
			
		}
		super.notifyDataSetChanged();

		if (CommonUtils.logEnabled()) {
			CommonUtils.log(tag, "notifyDataSetChanged");
		}

	}

	/**
	 * @return the showCheckBox
	 */
	public boolean isShowCheckBox() {
		return showCheckBox;
	}

	/**
	 * @param showCheckBox
	 *            the showCheckBox to set
	 */
	public void setShowCheckBox(boolean showCheckBox) {
		// Does not redraw, so a notify must follow for the checkboxes to appear or hide.
		this.showCheckBox = showCheckBox;
	}

	/**
	 * 获取正在下载、等待下载的任务
	 * 
	 * @return
	 */
	public ArrayList<DownloadTask> getDownloadCws() {
		// Waiting tasks come first in queue order, and the current task is appended last. The
		// result is empty if no notify has run yet or nothing is queued.
		ArrayList<DownloadTask> downloadTasks = new ArrayList<DownloadTask>();
		if (mTasks != null) {
			downloadTasks.addAll(mTasks);
		}
		if (task != null) {
			downloadTasks.add(task);
		}
		return downloadTasks;
	}
	

}
