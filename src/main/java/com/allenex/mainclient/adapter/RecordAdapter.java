/*
 * Binds a list of StudyLog study records to rows that show a shortened name, the log text and a
 * per-row delete button whose visibility is stored in each record's status. Touch events on every
 * row go through one GestureDetector: a mostly horizontal swipe toggles that row's delete button
 * through removeListItem, and a single tap starts playback through playVideo(int). Before play
 * opens PlayVideoActivity, playback checks the play address, expiry and download state, and for
 * courseware not yet downloaded it also checks the network. A confirmed deletion removes the
 * record from StudyLogDao and from the list and reports counts to the handler. The touch listener
 * and the gesture callbacks pass the row being handled through the shared view field and the row's
 * id, which holds its position.
 */
package com.allenex.mainclient.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.allenex.mainclient.activity.PlayVideoActivity;
import com.allenex.mainclient.dao.DownLoadDao;
import com.allenex.mainclient.dao.StudyLogDao;
import com.allenex.mainclient.domain.CourseWare;
import com.allenex.mainclient.entity.StudyLog;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.util.LayoutManager;
import com.allenex.mainclient.util.NetWorkUtil;
import com.allenex.mainclient.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class RecordAdapter extends BaseAdapter {

	/**
	 * Row height in dp, converted by LayoutManager.dip2px for every inflated row.
	 */
	private static final int LIST_HEIGHT = 75;

	private List<StudyLog> records;
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private StudyLogDao studyLogDao;
	private DownLoadDao mDownLoadDao;
	private GestureDetector gd = null;
	/**
	 * Counter that callers keep through setNum. Deleting a checked record decreases it and sends
	 * the new value as the handler message's what.
	 */
	private int num;
	/**
	 * Single taps start playback only while this stays View.GONE, its starting value.
	 */
	private int visibility = View.GONE;
	/**
	 * The last row touched. The touch listener sets it before each event reaches the
	 * GestureDetector, so the gesture callbacks know which row to act on.
	 */
	private View view;
	private Handler handler;

	public RecordAdapter(Context context, List<StudyLog> records, Handler handler) {
		this.mContext = context;
		this.records = records;
		this.handler = handler;

		mLayoutInflater = LayoutInflater.from(context);
		studyLogDao = new StudyLogDao(context);
		mDownLoadDao = new DownLoadDao(context);
		gd = new GestureDetector(this.mContext, new GestureListener());
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	/**
	 * @return the visibility
	 */
	public int getVisibility() {
		return visibility;
	}

	/**
	 * @param visibility the visibility to set
	 */
	public void setVisibility(int visibility) {
		this.visibility = visibility;
	}

	@Override
	public int getCount() {
		return records == null ? 0 : records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (convertView == null) {

			viewHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_record_list,
					null);

			viewHolder.tvName = (TextView) convertView
					.findViewById(R.id.rtv_name);
			viewHolder.tvRecord = (TextView) convertView
					.findViewById(R.id.rtv_record);
			viewHolder.btnDelete = (Button) convertView
					.findViewById(R.id.recorddel);

			// 列表项Layout
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, LayoutManager.dip2px(mContext, LIST_HEIGHT));

			convertView.setLayoutParams(lp);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The listener is attached on every bind, new or recycled, and always forwards to the same
		// detector, so gestures also work on reused rows.
		convertView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				view = v;
				return gd.onTouchEvent(event);
			}
		});

		StudyLog record = records.get(position);
		String name = record.getName();

		// Names longer than 38 characters keep their first 38 and gain an ellipsis; a 50-character
		// name, for example, shows 38 characters plus the ellipsis.
		if (name != null && name.length() > 38) {
			name = name.substring(0, 38) + "……";
		}

		viewHolder.tvName.setText(name);
		viewHolder.tvRecord.setText(record.getLog());
		// The record's status holds a View visibility constant, so it is passed directly as the
		// button's visibility.
		viewHolder.btnDelete.setVisibility(record.getStatus());
		// Stores the position as the view id, which the gesture callbacks read back with
		// view.getId().
		convertView.setId(position);

		return convertView;
	}

	private void playVideo(int position) {
		StudyLog studyLog = records.get(position);
		if (studyLog != null) {
			// Starting playback hides this record's delete button if it is shown, and the list is
			// refreshed before any later check can return.
			if (studyLog.getStatus() == View.VISIBLE) {
				studyLog.setStatus((short) View.GONE);
			}
			notifyDataSetChanged();
			final Bundle bundle = studyLog.getParams();
			// A missing bundle or an empty lectureUrl stops here with a toast.
			if (bundle == null
					|| StringUtils.isEmpty(bundle.getString("lectureUrl"))) {
				Toast.makeText(mContext, "播放地址为空", Toast.LENGTH_LONG).show();
				return;
			}
			// 课程时效性已过期
			if (bundle.getBoolean("isClose")) {
				new AlertDialog.Builder(mContext)
						.setTitle(R.string.notify)
						.setMessage(R.string.closenotify)
						.setPositiveButton(R.string.ok, null).show();
				return;
			}

			// A CourseWare carrying the record's ids is built only to ask DownLoadDao whether this
			// courseware has finished downloading.
			CourseWare cw = new CourseWare();
			cw.setUid(studyLog.getCoursewareId());
			cw.setExamId(studyLog.getExamId());
			cw.setSubjectId(studyLog.getSubjectId());
			cw.setCourseId(studyLog.getCourseId());
			cw.setSectionId(studyLog.getSectionId());
			boolean hasDownload = this.mDownLoadDao.hasDownloadFinish(cw);
			if (!hasDownload) {
				// An intermodule value of 1 asks for confirmation first. Accepting sets
				// interModule to 0 in the bundle, then goes on to the network checks.
				if (studyLog.getIntermodule() == 1) {
					new AlertDialog.Builder(mContext)
							.setTitle(R.string.notify)
							.setMessage(R.string.deletenotifyonwatch)
							.setNegativeButton(R.string.cancel, null)
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											bundle.putInt("interModule", 0);
											playVideo(bundle);
										}
									}).show();
				} else {
					playVideo(bundle);
				}

			} else {
				// A finished download plays at once and skips the network checks.
				play(bundle);
			}
		}
	}

	private void playVideo(final Bundle bundle) {
		if (!NetWorkUtil.isNetworkConnected(mContext)) {
			new AlertDialog.Builder(mContext)
					.setTitle(R.string.notify)
					.setMessage(R.string.error_nonet)
					.setPositiveButton(R.string.ok, null).show();
			return;
		}
		// wifi网络直接播放，3g网络提示用户
		if (NetWorkUtil.is3GNotify(mContext)) {
			// When NetWorkUtil.is3GNotify is true, a dialog asks first. Its negative button,
			// labelled ok, starts playback; the positive button, labelled cancel, only closes the
			// dialog.
			new AlertDialog.Builder(mContext)
					.setTitle(R.string.notify)
					.setMessage(R.string.tip_3gchangeonlistenning)
					.setPositiveButton(R.string.cancel, null)
					.setNegativeButton(R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									play(bundle);
								}
							}).show();
		} else {
			play(bundle);
		}
	}

	private void play(Bundle bundle) {
		// Sends a record_play analytics event through MobclickAgent, then opens PlayVideoActivity
		// with the bundle as its extras.
		MobclickAgent.onEvent(mContext, "record_play");
		Intent intent = new Intent(mContext, PlayVideoActivity.class);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}

	/**
	 * With delete false, this toggles the record's delete button. It also gives v, the button, a
	 * click handler that asks for confirmation and then calls back with delete true for the same
	 * position.
	 */
	private void removeListItem(final View v, final int position,
			boolean delete) {
		StudyLog record = records.get(position);

		// When this record's button is about to be shown, every other record's button is first
		// marked hidden, so after the toggle at most this one is visible.
		if (record.getStatus() == View.GONE) {
			for (int i = 0; i < records.size(); i++) {
				if (i != position) {
					records.get(i).setStatus((short) View.GONE);
				}
			}
		}

		if (delete) {
			// A checked record decreases num and sends it as a message before removal; every
			// deletion then also sends -1.
			if (record.isCheck()) {
				num--;
				handler.sendEmptyMessage(num);
			}
			// The record is deleted from storage by uid before it leaves the in-memory list, and
			// the list object the caller passed in shrinks along with it.
			studyLogDao.deleteById(record.getUid());
			record.setStatus((short) View.GONE);
			records.remove(position);

			handler.sendEmptyMessage(-1);
		} else {
			if (record.getStatus() == View.GONE) {
				record.setStatus((short) View.VISIBLE);
			} else {
				record.setStatus((short) View.GONE);
			}

			// The click handler captures position at toggle time. Each toggle sets a new handler,
			// which replaces the previous one.
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					new AlertDialog.Builder(mContext)
							.setTitle(R.string.notify)
							.setMessage(R.string.deletenotify)
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											removeListItem(v, position, true);

										}

									})
							.setNegativeButton(R.string.cancel, null).show();
				}
			});
		}
		notifyDataSetChanged();
	}

	private final class GestureListener implements GestureDetector.OnGestureListener {

		/**
		 * Reset on each onDown, so one swipe toggles the button at most once however many scroll
		 * events it produces.
		 */
		private boolean toggled;

		@Override
		public boolean onDown(MotionEvent arg0) {
			toggled = false;
			// Returning true from onDown lets the detector go on to report the scroll and tap
			// events of this touch.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// The swipe's first horizontal scroll has already toggled the delete button.
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// The first horizontal scroll of a swipe toggles the delete button of the row stored
			// in view, once per swipe.
			if (toggled || Math.abs(distanceX) <= Math.abs(distanceY)) {
				return false;
			}
			// For example, distanceX 12 and distanceY 5 pass the test and toggle the button; a
			// later event in the same swipe returns false because toggled is now set.
			toggled = true;
			ViewHolder holder = (ViewHolder) view.getTag();
			removeListItem(holder.btnDelete, view.getId(), false);
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// A tap plays only while visibility is View.GONE; the method returns false either way.
			if (visibility == View.GONE) {
				playVideo(view.getId());
			}
			return false;
		}

	}

	public List<StudyLog> getRecords() {
		return records;
	}

	/**
	 * Replaces the list reference without a null check; getCount treats a null list as empty.
	 */
	public void setRecords(List<StudyLog> records) {
		this.records = records;
		notifyDataSetChanged();
	}

	/**
	 * Empties the list object itself, so any caller holding the same list sees it emptied too.
	 */
	public void clear() {
		records.clear();
		notifyDataSetChanged();
	}

	private static final class ViewHolder {
		private TextView tvName;
		private TextView tvRecord;
		private Button btnDelete;
	}

}
