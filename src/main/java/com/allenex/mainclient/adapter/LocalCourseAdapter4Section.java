/*
 * Binds an expandable list whose groups are Sections and whose children are their CourseWare
 * items, each child row carrying a checkbox and a download-status line. The status is found by
 * joining the course ware's user, exam, subject, course, section and uid values with underscores
 * and matching that id against the shared DownloadRunable's current task, waiting queue and failed
 * list. The runnable reference is assigned only in the overridden notifyDataSetChanged, which
 * setSections calls, so a notify must come before any child row is bound. Ticking a checkbox
 * writes the course ware's isChecked flag and sends empty message 0 to the constructor's handler.
 */
package com.allenex.mainclient.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.allenex.mainclient.domain.CourseWare;
import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.domain.Section;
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
 * <p/>
 * 本地课程的节的展开
 */
public class LocalCourseAdapter4Section extends BaseExpandableListAdapter {

    private Context mContext;
    private List<Section> sections;
    private LayoutInflater mLayoutInflater;
    private static final int LIST_GROUP_HEIGHT = 55;
    /**
     * The constructor always overwrites this default; the value goes straight to setVisibility on
     * the status text, so callers pass a View visibility constant.
     */
    private int mVisibility = 1;
    /**
     * Read at bind time; setShowCheckBox only stores it, so the caller must refresh the list for a
     * change to show.
     */
    private boolean showCheckBox;//是否显示复选框
    /**
     * This and the mTasks and task fields are reassigned from GlobalModel on every
     * notifyDataSetChanged; setState reads live state through this reference, while
     * setDownLoadState and getDownloadCws use the stored mTasks and task.
     */
    private DownloadRunable mDownloadRunable;
    private LinkedBlockingQueue<DownloadTask> mTasks;
    /**
     * Created empty in the constructor and never reassigned; as a copy-on-write list it can be
     * iterated while it is modified without a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<DownloadTask> mFialTask;
    private DownloadTask task;

    /**
     * 本地课程更新UI的类型
     */
    protected static final int UPDATEUI_LOADING = 0;
    protected static final int UPDATEUI_ALL = 1;

    /**
     * Receives what = 0 on every checkbox change, including changes caused by setChecked while a
     * recycled row is rebound.
     */
    private Handler handler2;

    /**
     * @param context 上下文
     * @param sections 章
     * @param visibility 节下课件下载状态文字的可见性
     * @param handler2 复选框状态改变时接收消息
     */
    public LocalCourseAdapter4Section(Context context, List<Section> sections, int visibility, Handler handler2) {
        this.handler2 = handler2;
        this.mContext = context;
        this.sections = sections;
        this.mVisibility = visibility;
        mLayoutInflater = LayoutInflater.from(context);
        mFialTask = new CopyOnWriteArrayList<DownloadTask>();
    }


    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Same lookup as getChildView: the section at the group index, then its course ware at the
        // child index.
        return sections.get(groupPosition).getCourseWare().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        // Every child reports id 0; hasStableIds returns false, so the list does not use these ids
        // to track rows.
        return 0;
    }

    private String tag = "LocalCourseAdapter4Section";

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ChildViewHolder();
            // Inflated with no parent, so the layout's root params are dropped; the explicit
            // AbsListView params below supply full width and the 55 dp height converted to pixels.
            convertView = mLayoutInflater.inflate(R.layout.item_localcourse_donwload_list, null);
            viewHolder.mLocalcource_Cb = ((CheckBox) convertView.findViewById(R.id.localcource_cb));
            viewHolder.tvChapter = (TextView) convertView.findViewById(R.id.tv_chapter);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.mLocalcource_Downlaod4Section_Item_State = (TextView)
                    convertView.findViewById(R.id.localcource_downlaod_item_state);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    LayoutManager.dip2px(mContext, LIST_GROUP_HEIGHT));
            convertView.setLayoutParams(layoutParams);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ChildViewHolder) convertView.getTag();
        }
        final CourseWare cw = sections.get(groupPosition).getCourseWare().get(childPosition);
        // A fresh listener bound to this row's course ware is attached before setChecked is called
        // below; in the other order, a recycled row's old listener would write the new checked
        // state into the previous row's course ware.
        viewHolder.mLocalcource_Cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cw.isChecked = true;
                } else {
                    cw.isChecked = false;
                }
                handler2.sendEmptyMessage(0);
            }
        });

        // Because the listener is already attached, setChecked fires it only when the recycled
        // checkbox's state differs; it then writes the same value back to cw and still sends
        // message 0 to handler2.
        if (cw.isChecked) {
            viewHolder.mLocalcource_Cb.setChecked(true);
        } else {
            viewHolder.mLocalcource_Cb.setChecked(false);
        }
        // 显示复选框
        if (showCheckBox) {
            viewHolder.mLocalcource_Cb.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the checkbox's space, so chapter and name stay in
            // the same place whether or not checkboxes are shown.
            viewHolder.mLocalcource_Cb.setVisibility(View.INVISIBLE);
        }

        viewHolder.tvChapter.setText(cw.getChapter());
        viewHolder.tvName.setText(cw.getName());
        viewHolder.mLocalcource_Downlaod4Section_Item_State.setVisibility(mVisibility);
        if (CommonUtils.logEnabled()) {
            CommonUtils.log(tag, "getChildView");
        }
        // Runs on every bind, so the progress text only changes when the list redraws, for example
        // after notifyDataSetChanged.
        setState(cw, viewHolder.mLocalcource_Downlaod4Section_Item_State);

        return convertView;
    }

    /**
     * <p/>
     * 默认显示已暂停，再依次查看当前下载任务、等待下载队列和失败任务，设置课件的下载状态文字
     *
     * @param cw cousrware
     * @param tv TextView
     */
    private void setState(CourseWare cw, TextView tv) {
        // Reads the runnable's live current task, queue and failed list each time instead of the
        // snapshots kept in the fields.
        DownloadTask currTask = mDownloadRunable.getTask();
        LinkedBlockingQueue<DownloadTask> dlTask = mDownloadRunable.getTasks();
        List<DownloadTask> failTask = mDownloadRunable.getFailTasks();
        // The checks below run in order and each match overwrites the text, so the last match
        // wins: current task, then waiting queue, then failed list; with no match the row stays
        // paused.
        tv.setText("已暂停");

        // For userId 7, examId 2, subjectId 3, courseId 10, sectionId 4 and uid 99 this yields
        // "7_2_3_10_4_99", compared as a string with DownloadTask.getUId().
        String tid = new StringBuilder()
                .append(cw.getUserId()).append("_")
                .append(cw.getExamId()).append("_")
                .append(cw.getSubjectId()).append("_")
                .append(cw.getCourseId()).append("_")
                .append(cw.getSectionId()).append("_")
                .append(cw.getUid()).toString();

        if (currTask != null) {
            if (tid.equals(currTask.getUId())) {
                tv.setText("正在下载 " + currTask.getPercent() + "%");
            }
            // This test does not depend on the id match: whenever the current task's state is 1,
            // the row bound here is reset to paused, and only a queue or failure match below
            // changes it.
            if (currTask.getDownloadState() == 1) {
                tv.setText("已暂停");
            }
        }
        // A course ware that matches both the current task and a queued task ends as waiting,
        // since this loop runs after the current-task check.
        for (DownloadTask downloadTask : dlTask) {
            if (downloadTask.getUId().equals(tid)) {
                tv.setText("等待下载");
            }
        }
        // Only failure states 2 and 4 have text here, state 2 being the tap-to-retry message; a
        // matching failed task in any other state leaves the earlier text.
        for (DownloadTask task : failTask) {
            if (task.getUId().equals(tid)) {
                int state = task.getDownloadState();
                if (state == 2) {
                    tv.setText("连接失败轻点重试");
                } else if (state == 4) {
                    tv.setText("课件有损坏,下载失败");
                }
            }
        }
    }

    /**
     * Stored as the child row's tag so a recycled row reuses its looked-up views instead of
     * calling findViewById again.
     */
    class ChildViewHolder {
        TextView tvName;
        TextView tvChapter;
        ImageView iv1;
        public TextView mLocalcource_Downlaod4Section_Item_State;
        public CheckBox mLocalcource_Cb;
    }


    @Override
    public int getChildrenCount(int groupPosition) {
        // A null list or a null section yields 0 children for that group.
        return sections == null || sections.get(groupPosition) == null ? 0 :
                sections.get(groupPosition).getCourseWare().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns null for every group; getGroupView reads sections directly, so nothing in this
        // adapter depends on it.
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_mycourse_section, null);
            holder = new GroupViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvDesc = (TextView) convertView.findViewById(R.id.tv_desc);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    LayoutManager.dip2px(mContext, LIST_GROUP_HEIGHT));
            convertView.setLayoutParams(layoutParams);

            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        Section section = sections.get(groupPosition);
        holder.tvName.setText(section.getName());
        holder.tvDesc.setText(section.getDescription());
        return convertView;
    }

    class GroupViewHolder {
        TextView tvName;
        TextView tvDesc;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Returns the adapter's own list, so changes made through it show after the next notify.
     */
    public List<Section> getSections() {
        return sections;
    }

    /**
     * Goes through the overridden notifyDataSetChanged, so the download runnable and its task
     * snapshots are refreshed together with the new sections.
     */
    public void setSections(List<Section> sections) {
        this.sections = sections;
        notifyDataSetChanged();
    }

    /**
     * <p/>
     * 先按当前任务更新状态，再把课件和对应的TextView存入convertView，交给handler刷新
     *
     * @param cw        课件
     * @param textView  TextView
     * @param convertView 本地课程
     */
    private void setDownLoadState(CourseWare cw, TextView textView, View convertView) {
        // Applies the stored current-task snapshot first; if it is null the text becomes paused
        // plus the saved percent from DownLoadService.
        updateUI(task, cw, textView, convertView);
        // The course ware and text view ride on the row view under tag_second and tag_third,
        // because the message carries only the view and the handler must recover both from it.
        convertView.setTag(R.id.tag_second, cw);
        convertView.setTag(R.id.tag_third, textView);
        // mFialTask is set in the constructor and never reassigned, so this condition is always
        // true and the message is always posted.
        if (mTasks != null || mFialTask != null) {
            Message message = handler.obtainMessage();
            message.what = UPDATEUI_LOADING;
            message.obj = convertView;
            handler.sendMessage(message);
        }

    }

    /**
     * <p/>
     * 按等待队列和失败任务刷新convertView中课件的状态
     */
    private Handler handler = new Handler() {


        // The no-argument Handler is bound to the looper of the thread that creates the adapter,
        // so this runs there after the current call returns, letting queued and failed tasks
        // overwrite the text set from the current task.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATEUI_LOADING:
                    View convertView = (View) msg.obj;
                    CourseWare cw = (CourseWare) convertView.getTag(R.id.tag_second);
                    TextView textView = (TextView) convertView.getTag(R.id.tag_third);
                    Iterator<DownloadTask> mTaskIterator = mTasks.iterator();
                    Iterator<DownloadTask> mFailTaskIterator = mFialTask.iterator();
                    // Each queued task and then each failed task goes through updateUI; only tasks
                    // whose id matches the row change its text, and a failed match overrides a
                    // queued one because it runs later.
                    while (mTaskIterator.hasNext()) {
                        DownloadTask mDownloadTask = mTaskIterator.next();
                        updateUI(mDownloadTask, cw, textView, convertView);
                    }
                    for (int i = 0; i < mFialTask.size(); i++) {
                        DownloadTask downloadTask = mFialTask.get(i);
                        updateUI(downloadTask, cw, textView, convertView);
                    }

                    break;
            }
        }
    };

    /**
     * <p/>
     * 更新UI的方法
     *
     * @param downloadTask 下载的任务
     * @param cw 课件
     * @param textView TextView
     * @param convertview 本地课程
     */
    private void updateUI(DownloadTask downloadTask, CourseWare cw, TextView textView, View convertview) {
        // Same composite id as in setState, so both paths match tasks to course wares the same
        // way.
        String mUid = new StringBuilder()
                .append(cw.getUserId()).append("_")
                .append(cw.getExamId()).append("_")
                .append(cw.getSubjectId()).append("_")
                .append(cw.getCourseId()).append("_")
                .append(cw.getSectionId()).append("_")
                .append(cw.getUid()).toString();

        // A null task means nothing is current; the percent comes from the download record that
        // DownLoadService returns for this course ware.
        if (downloadTask == null) {
            textView.setText("已暂停" + DownLoadService.getDownload(mContext, cw).getPercent() + "%");
        } else if (downloadTask.getUId().equals(mUid)) {

            // State codes: 0 downloading with percent, 1 paused with percent, 2 connection failed
            // with tap to retry, 3 waiting, 4 failed; any other value leaves the text as it was.
            switch (downloadTask.getDownloadState()) {

                case 0:
                    textView.setText("正在下载 " + downloadTask.getPercent() + "%");
                    break;
                case 1:
                    textView.setText("已暂停" + " " + downloadTask.getPercent() + "%");
                    break;
                case 2:
                    textView.setText("连接失败轻点重试");
                    break;
                case 3:
                    textView.setText("等待下载");
                    break;
                case 4:
                    textView.setText("下载失败");
                    break;

            }
            // Only a matching task is recorded on the view under tag_first, so the tag keeps the
            // last task that matched this row.
            convertview.setTag(R.id.tag_first, downloadTask);
        }

    }

    @Override
    public void notifyDataSetChanged() {
        // Refreshed before super notifies observers, so rows rebound by the list see the runnable,
        // queue and current task taken at this moment.
        mDownloadRunable = GlobalModel.getInstance().getDownloadRunable();
        mTasks = mDownloadRunable.getTasks();
        task = mDownloadRunable.getTask();
        if (task != null) {
            System.out.println(task);
        }
        if (CommonUtils.logEnabled()) {
            CommonUtils.log(tag, "notifyDataSetChanged");
        }
        super.notifyDataSetChanged();

    }

    public boolean isShowCheckBox() {
        return showCheckBox;
    }

    public void setShowCheckBox(boolean showCheckBox) {
        this.showCheckBox = showCheckBox;
    }

    /**
     * <p/>
     * 获取下载任务
     *
     * @return ArrayList DownloadTask
     */

    public ArrayList<DownloadTask> getDownloadCws() {
        // Queued tasks come first in the queue's iteration order and the current task is appended
        // last; for example two queued plus one current gives three entries with the current one
        // at index 2.
        ArrayList<DownloadTask> downloadTasks = new ArrayList<DownloadTask>();
        if (mTasks != null) {

            downloadTasks.addAll(mTasks);
        }

        if (task != null) {
            downloadTasks.add(task);
        }

        return downloadTasks;
    }

    /**
     * 清空的方法
     */
    public void clear() {
        // Empties the same list object the caller handed in, so the caller's list is cleared too;
        // no notify is sent, so the caller must refresh the view.
        if (sections != null) {
            sections.clear();
        }
    }

}
