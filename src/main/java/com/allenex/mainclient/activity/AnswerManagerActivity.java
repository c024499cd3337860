/*
 * Hosts three tab screens under a radio bar and lets the user filter them by subject name and
 * year. On start it either asks the server for the user's subjects through NetWork.getFilter, or,
 * when offline, posts REFRESH_LIST at once to use rows already stored. After a successful reply,
 * insertDAO stores the list in the background and then posts REFRESH_LIST. The handler rereads the
 * rows from SubjectDao, toggles the retry panel and builds the filter views. Each subject or year
 * choice sends a refresh broadcast and stores the chosen subject in MyApplication and GlobalModel.
 * The click handlers and list callbacks share the subjects, yearBySubject, currentSubject and
 * isTitleShow/isYearShow fields.
 */
package com.allenex.mainclient.activity;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.allenex.mainclient.adapter.FilterTitleAdapter;
import com.allenex.mainclient.adapter.FilterYearAdapter;
import com.allenex.mainclient.dao.SubjectDao;
import com.allenex.mainclient.dao.UserDao;
import com.allenex.mainclient.domain.Filter;
import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.domain.Subject;
import com.allenex.mainclient.domain.User;
import com.allenex.mainclient.network.CallBackListener;
import com.allenex.mainclient.network.NetWork;
import com.allenex.mainclient.phone.MyApplication;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.service.ExamService;
import com.allenex.mainclient.util.CollectionUtils;
import com.allenex.mainclient.util.CommonUtils;
import com.allenex.mainclient.util.NetWorkUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;
import org.apache.log.Logger;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.answer_manager_activity_tabs)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class AnswerManagerActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener, CallBackListener, AdapterView.OnItemClickListener {
    /**
     * The tags name the three tabs and also serve as their indicator text; sendRefreshBroadcast
     * compares the current tag with TAB_ITEM_1.
     */
    public final static String TAB_ITEM_1 = "tabItem1";
    public final static String TAB_ITEM_2 = "tabItem2";
    public final static String TAB_ITEM_3 = "tabItem3";
    /**
     * Posted to handler once subject rows are in the local database: by insertDAO after a
     * successful request, or directly from settingViews when there is no network.
     */
    private static final int REFRESH_LIST = 111;
    @ViewById(android.R.id.tabhost)
    protected TabHost mTabHost;
    @ViewById(R.id.main_radio)
    RadioGroup mRadioGroup;
    @ViewById(R.id.radio_button1)
    RadioButton mRadioButton1;
    @ViewById(R.id.radio_button2)
    RadioButton mRadioButton2;
    @ViewById(R.id.radio_button3)
    RadioButton mRadioButton3;
    @ViewById(R.id.title_new)
    TextView tv_title;
    @ViewById(R.id.nonet_listening)
    RelativeLayout nonet_listening;
    @ViewById(R.id.message_nodata)
    protected RelativeLayout message_nodata;
    @ViewById(R.id.ll_noBuy)
    LinearLayout ll_noBuy;
    @ViewById(R.id.ll_right)
    LinearLayout ll_right;
    @ViewById(R.id.lv_filter_title)
    ListView lv_filter_title;
    @ViewById(R.id.tv_filterTitle)
    TextView tv_filterTitle;
    @ViewById(R.id.tv_filterYear)
    TextView tv_filterYear;
    @ViewById(R.id.spaceView)
    View spaceView;
    @ViewById(R.id.tv_hint)
    TextView tv_hint;
    @ViewById(R.id.iv_icon)
    ImageView iv_icon;
    @ViewById(R.id.title_left_btn)
    LinearLayout title_left_btn;

    @ViewById(R.id.rl_filter)
    RelativeLayout rl_filter;
    /**
     * Whether the subject list or the year popup is open; the click handlers close one when
     * opening the other, and the popup's dismiss listener clears isYearShow.
     */
    private boolean isTitleShow;
    private boolean isYearShow;
    /**
     * The user's full subject list; several entries can share a name and differ by year, which is
     * how Filter.getYearBySubject groups them.
     */
    private List<Subject> subjects;
    private FilterTitleAdapter titleAdapter;
    private FilterYearAdapter yearAdapter;
    private RequestParams params;
    /**
     * Subjects sharing the selected name, the rows shown in the year popup; it starts empty, so
     * onClick1 shows the toast until initFilterView has filled it.
     */
    private List<Subject> yearBySubject;
    private User user;
    private int currentYearIndex;
    /**
     * The subject last broadcast; year clicks compare its uid so that picking the same subject
     * again sends no refresh.
     */
    private Subject currentSubject;
    private GlobalModel gm;
    /**
     * Injected at start, but initFilterView replaces it with the list inside the popup's content
     * view.
     */
    @ViewById(R.id.lv_filter_year)
    ListView lv_filter_year;
    /**
     * Created in initFilterView; onClick1 touches it only when yearBySubject has more than one
     * entry, which can only happen after initFilterView ran.
     */
    private PopupWindow pop;
    private MyApplication myApplocation;
    /**
     * The RESULT_OK extra; when it equals the first tab's title, the screen opens on that tab and
     * preselects the subject whose uid is subjectId.
     */
    private String askSuccess;
    private boolean display;
    private int subjectId;
    private ProgressDialog progressDialog;

    /**
     * Bound to the looper of the thread that builds the activity, so REFRESH_LIST posted from
     * insertDAO's background thread is handled there.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_LIST:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    // The list is reread from the database instead of using the parsed reply, so
                    // the online and offline paths show the same source.
                    if (user != null) {
                        SubjectDao dao = new SubjectDao(AnswerManagerActivity.this);
                        subjects = dao.getSubjects(user.getUid());
                        // An empty cache shows the retry panel, whose click repeats the request.
                        if (!CollectionUtils.isEmpty(subjects)) {
                            noNet(false);
                        } else {
                            noNet(true);
                        }
                        // initFilterView leaves the filters unchanged when the list is empty.
                        initFilterView();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapters and the empty yearBySubject exist before the views are injected, so the
        // click handlers and initFilterView can rely on them.
        titleAdapter = new FilterTitleAdapter(this);
        yearAdapter = new FilterYearAdapter(this);
        yearBySubject = new ArrayList<Subject>();
        myApplocation = (MyApplication) getApplication();
        gm = GlobalModel.getInstance();

        // Falls back to the most recent stored user; if both are null, settingViews loads nothing
        // and registers no listeners.
        user = gm.getUser();
        if (user == null) {
            UserDao userDao = new UserDao(this);
            user = userDao.getLatestUser();
        }
        params = new RequestParams();

        Intent intent = getIntent();
        if (intent != null) {
            askSuccess = getIntent().getStringExtra("RESULT_OK");
        }
        // When the extra is absent the fixed default is used; only the first-tab path in
        // initFilterView reads it.
        subjectId = getIntent().getIntExtra("subjectId", 71152);

    }


    @AfterViews
    protected void settingViews() {
        // Each tab hosts its own activity, started through the generated underscore subclass.
        TabHost.TabSpec tabItem1 = mTabHost.newTabSpec(TAB_ITEM_1);
        TabHost.TabSpec tabItem2 = mTabHost.newTabSpec(TAB_ITEM_2);
        TabHost.TabSpec tabItem3 = mTabHost.newTabSpec(TAB_ITEM_3);
        tabItem1.setIndicator(TAB_ITEM_1).setContent(
                new Intent(this, AnswerMyListActivity_.class)

        );
        tabItem2.setIndicator(TAB_ITEM_2).setContent(
                new Intent(this, AnswerChoicenessActivity_.class)
        );
        tabItem3.setIndicator(TAB_ITEM_3).setContent(
                new Intent(this, AnswerCollectListActivity_.class)
        );

        mTabHost.addTab(tabItem1);
        mTabHost.addTab(tabItem2);
        mTabHost.addTab(tabItem3);
        // Hidden at start; onCheckedChanged shows it again only on the second tab and only when
        // display is true.
        ll_right.setVisibility(View.GONE);


        // An extra equal to the first tab's title opens that tab; any other value, or none, opens
        // the second tab.
        if (askSuccess != null && askSuccess.equals("我的答疑")) {
            tv_title.setText("我的答疑");
            mTabHost.setCurrentTabByTag(TAB_ITEM_1);
            this.mRadioButton1.setTextColor(getResources().getColor(R.color.font_red));
            // The radio button is checked before the listener is registered at 216, so
            // onCheckedChanged does not run for this first choice and the red text is set by hand.
            mRadioButton1.setChecked(true);
        } else {
            tv_title.setText("精选");
            mTabHost.setCurrentTabByTag(TAB_ITEM_2);
            mRadioButton2.setTextColor(getResources().getColor(R.color.font_red));
            mRadioButton2.setChecked(true);
        }
        if (user != null) {
            // Offline: the cached rows are shown at once, and the filters are enabled here because
            // no server reply will do it.
            if (!NetWorkUtil.isNetworkConnected(this)) {
                handler.sendEmptyMessage(REFRESH_LIST);
                tv_filterTitle.setEnabled(true);
                tv_filterYear.setEnabled(true);
            } else {
                // Online: the dialog stays until onComplete, the handler or onError dismisses it.
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("请稍候");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                // params is kept in a field; put replaces the earlier userId, so the retry click
                // sends the same single parameter.
                params.put("userId", user.getUid() + "");
                NetWork.getInstance().getFilter(params, this);
            }
            mRadioGroup.setOnCheckedChangeListener(this);
            // Only the subject list is wired here; the year list inside the popup gets this
            // listener in initFilterView.
            lv_filter_title.setOnItemClickListener(this);

            // 网络异常时点击重新获取数据
            nonet_listening.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    progressDialog = new ProgressDialog(AnswerManagerActivity.this);
                    progressDialog.setMessage("请稍候");
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                    params.put("userId", user.getUid() + "");
                    NetWork.getInstance().getFilter(params, AnswerManagerActivity.this);
                }
            });
        }
    }

    /**
     * 标题
     */
    @Click(R.id.tv_filterTitle)
    public void onClick() {
        // Opening the subject list also clears the year flag so only one filter is open at a time.
        if (isTitleShow) {
            isTitleShow = false;
            lv_filter_title.setVisibility(View.GONE);
        } else {
            isTitleShow = true;
            lv_filter_title.setVisibility(View.VISIBLE);
            if (isYearShow) {
                isYearShow = false;
                lv_filter_year.setVisibility(View.GONE);
            }
        }
        spaceViewVisisble();
    }

    /**
     * 年度选择
     */
    @Click(R.id.tv_filterYear)
    public void onClick1() {
        // The popup opens only when the subject has more than one year; with zero or one a toast
        // is shown instead.
        int size = yearBySubject.size();
        if (size > 1) {
            if (isYearShow) {
                isYearShow = false;
                pop.dismiss();
            } else {
                isYearShow = true;
                // Offsets in pixels from the anchor's lower-left corner.
                pop.showAsDropDown(tv_filterYear, -25, -20);

                if (isTitleShow) {
                    isTitleShow = false;
                    lv_filter_title.setVisibility(View.GONE);
                }
            }
            if (user == null) {
                return;
            }
            // Each toggle republishes the current selection to the application object, even when
            // no choice changed.
            myApplocation.setUserId(user.getUid());
            myApplocation.setSubjectFromRefresh(currentSubject);
        } else {
            Toast.makeText(this, "没有可切换的年度", Toast.LENGTH_SHORT).show();
        }

        // The subject list is closed after this click in either branch.
        lv_filter_title.setVisibility(View.GONE);
        isTitleShow = false;
    }

    /**
     * 返回主界面
     */
    @Click(R.id.title_left_btn)
    public void onClickForBack() {
        finish();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // All buttons are reset to grey, then the checked one turns red; every child of the group
        // is cast to RadioButton.
        for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
            RadioButton r = ((RadioButton) mRadioGroup.getChildAt(i));
            r.setBackgroundResource(R.color.tabbarbackground);
            r.setTextColor(getResources().getColor(R.color.grey));
        }
        RadioButton select = (RadioButton) findViewById(checkedId);
        select.setTextColor(getResources().getColor(R.color.font_red));

        switch (checkedId) {
            // Each button switches tab and title; ll_right can be visible only on the second tab.
            case R.id.radio_button1:
                mTabHost.setCurrentTabByTag(AnswerManagerActivity.TAB_ITEM_1);
                tv_title.setText("我的答疑");
                ll_right.setVisibility(View.INVISIBLE);
                break;
            case R.id.radio_button2:
                mTabHost.setCurrentTabByTag(AnswerManagerActivity.TAB_ITEM_2);
                if (display) {
                    ll_right.setVisibility(View.VISIBLE);
                } else {
                    ll_right.setVisibility(View.INVISIBLE);
                }
                tv_title.setText("精选");
                break;
            case R.id.radio_button3:
                mTabHost.setCurrentTabByTag(AnswerManagerActivity.TAB_ITEM_3);
                tv_title.setText("收藏");
                ll_right.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }


    /**
     * 网络无法连接,停留在原界面
     *
     * @param nonet
     */
    protected void noNet(boolean nonet) {
        // Closes the dialog kept by CommonUtils, which is separate from the progressDialog field.
        CommonUtils.closeProgressDialog();
        if (nonet) {
            nonet_listening.setVisibility(View.VISIBLE);
        } else {
            nonet_listening.setVisibility(View.GONE);
        }

    }

    private void initFilterView() {
        // Does nothing on an empty list; otherwise the first name and its first year become the
        // initial selection.
        if (subjects != null && subjects.size() > 0) {
            List<String> singleList = Filter.getSingleList(subjects);
            titleAdapter.setSubjects(singleList);
            titleAdapter.setIndex(0);
            lv_filter_title.setAdapter(titleAdapter);
            tv_filterTitle.setText(singleList.get(0));
            Subject subject = subjects.get(0);
            yearBySubject = Filter.getYearBySubject(subject.getName(), subjects);
            currentYearIndex = 0;

            // 筛选年度
            RelativeLayout popContentView = (RelativeLayout) getLayoutInflater().inflate(R.layout.answer_year_layout, null);
            popContentView.getLayoutParams();
            // Fixed width of 120 pixels, height wrapping the list.
            pop = new PopupWindow(popContentView, 120, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Focusable and outside-touchable, so a tap outside dismisses it; the dismiss listener
            // then clears isYearShow, and the next onClick1 opens it again.
            pop.setFocusable(true);
            pop.setBackgroundDrawable(getResources().getDrawable(R.drawable.answer_middle_pulldown_normal));
            pop.setOutsideTouchable(true);
            pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    isYearShow = false;
                }
            });
            lv_filter_year = (ListView) popContentView.findViewById(R.id.lv_filter_year);
            yearAdapter.setSubjects(yearBySubject);
            lv_filter_year.setAdapter(yearAdapter);
            lv_filter_year.setOnItemClickListener(this);
            tv_filterYear.setText(yearBySubject.get(0).getYear() + "");
            currentSubject = yearBySubject.get(0);

            // On the first-tab path it looks for the subject with uid equal to subjectId; if none
            // matches, this branch sends no broadcast and the first subject stays current.
            if (askSuccess != null && askSuccess.equals("我的答疑")) {
                for (Subject sub : subjects) {
                    if (sub.getUid() == (subjectId)) {
                        currentSubject = sub;
                        // indexOf gives -1 when the name is not in singleList.
                        titleAdapter.setIndex(singleList.indexOf(sub.getName()));
                        yearBySubject = Filter.getYearBySubject(sub.getName(), subjects);
                        yearAdapter.setSubjects(yearBySubject);
                        tv_filterTitle.setText(sub.getName());
                        tv_filterYear.setText(sub.getYear() + "");
                        // The chosen subject's position in its own year list, so that year is
                        // marked in the popup.
                        currentYearIndex = yearBySubject.indexOf(sub);
                        yearAdapter.setIndex(currentYearIndex);
                        sendRefreshBroadcast(sub);
                        break;
                    }
                }
            } else {
                sendRefreshBroadcast(currentSubject);
            }

            // Stores the selection so other screens can read it through the application object.
            if (user != null) {
                myApplocation.setUserId(user.getUid());
                myApplocation.setSubjectFromRefresh(currentSubject);
            }

        }

    }

    /**
     * 发送广播,通知刷新列表
     *
     * @param subject
     */
    private void sendRefreshBroadcast(Subject subject) {
        if (user == null) {
            return;
        }
        // isRefreshNow is true only while the first tab is shown; the receivers decide what to do
        // with it.
        String currentTabTag = mTabHost.getCurrentTabTag();
        Intent intent = new Intent();
        intent.setAction("com.allenex.mainclient.refresh.answer");
        if (TAB_ITEM_1.equals(currentTabTag)) {
            intent.putExtra("isRefreshNow", true);
        } else {
            intent.putExtra("isRefreshNow", false);
        }
        // The Subject goes into the intent extras, so putExtra must accept it as Serializable or
        // Parcelable.
        intent.putExtra("refreshSubject", subject);
        intent.putExtra("userId", user.getUid());
        sendBroadcast(intent);
        // GlobalModel receives currentSubject, which callers set to the subject just broadcast.
        GlobalModel.getInstance().setSubject(currentSubject);
    }

    @Override
    public void onComplete(Object object, String methodName) {
        try {
            // The reply is parsed from toString; malformed text lands in the JSONException branch.
            JSONObject jsonObject = new JSONObject(object.toString());
            int result = jsonObject.optInt("result");
            // Only filter replies are handled; any other method name is ignored.
            if (NetWork.GETFILTER.equals(methodName)) {
                 // The list is parsed before result is checked, so a failing reply can still
                 // replace subjects.
                 subjects = ExamService.getSubjectsFromJson(jsonObject,this);
                // Result 1: insertDAO stores the rows in the background and posts REFRESH_LIST,
                // and the handler then dismisses the dialog and builds the filters.
                if (result == 1) {
                    if (subjects != null) {
                        tv_filterTitle.setEnabled(true);
                        tv_filterYear.setEnabled(true);
                    }
                    insertDAO();
                    // An empty list makes insertDAO do nothing, so the dialog is dismissed here
                    // and the retry panel is shown.
                    if (CollectionUtils.isEmpty(subjects)) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        noNet(true);
                    }
                } else if (result == 3) {//没有报考科目
                    // Result 3: hides the filter bar and tabs and shows the no-purchase panel,
                    // with a different icon and hint when getChecked is 0.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    ll_noBuy.setVisibility(View.VISIBLE);
                    rl_filter.setVisibility(View.GONE);
                    mRadioGroup.setVisibility(View.GONE);

                    if (user != null && user.getChecked() == 0) {
                        iv_icon.setImageResource(R.drawable.answer_middle_question_normal);
                        tv_hint.setText("您还没有试题答疑");
                    }

                } else if (result == 2 || result == 0) {

                    // Result 2 or 0: the toast tells the user the login has expired and asks them
                    // to log in again; the screen stays as it is.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(this, "用户登录已失效,请重新登录", Toast.LENGTH_SHORT).show();
                }

                // Runs after any result: a null list for a user with getChecked equal to 1 hides
                // the filters and tabs and shows the course-selection hint.
                if (subjects == null && user != null && user.getChecked() == 1) {
                    rl_filter.setVisibility(View.GONE);
                    mRadioGroup.setVisibility(View.GONE);
                    iv_icon.setImageResource(R.drawable.selectcourse);
                    tv_hint.setText("亲爱的学员，请先到PC端进行选课，再使用移动设备学习");
                }

            }
        } catch (JSONException e) {
            // Invalid JSON only dismisses the dialog and shows a toast; the retry panel is not
            // shown.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Toast.makeText(this, "获取数据异常", Toast.LENGTH_SHORT).show();
        }

    }


    @Override
    public void onError(Object object) {
        // Both error callbacks end in the same dismiss-and-toast handling.
        onError(object, null);
    }

    @Override
    public void onError(Object object, String methodName) {
        // A failed request keeps the current views; only the dialog is closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Toast.makeText(this, "网络异常，请求失败", Toast.LENGTH_SHORT).show();
    }


    /**
     * Runs on an AndroidAnnotations background thread: the user's rows are deleted by uid, the new
     * list is inserted, and then REFRESH_LIST moves the UI work back to the handler's thread. It
     * reads user.getUid(), so it expects a non-null user; it is only called after a request that
     * was built from that user.
     */
    @Background
    protected void insertDAO() {

        if (subjects != null && subjects.size() > 0) {
            SubjectDao dao = new SubjectDao(this);
            dao.delete(user.getUid());
            dao.insert(subjects);
            Logger.d(subjects+"?????");
            handler.sendEmptyMessage(REFRESH_LIST);
        }

    }

    /**
     * 分类筛选列表的item 监听事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View arg1, int position,
                            long arg3) {
        // 选择考试科目
        if (parent.getId() == R.id.lv_filter_title) {
            // Picking the subject that is already selected just closes the list without a
            // broadcast.
            List<String> subjects2 = titleAdapter.getSubjects();
            if (titleAdapter.getIndex() == position) {
                isTitleShow = false;
                lv_filter_title.setVisibility(View.GONE);
                spaceView.setVisibility(View.GONE);
                return;
            }

            titleAdapter.setIndex(position);
            titleAdapter.notifyDataSetChanged();

            // A new name resets the year list to that name's subjects and selects its first year,
            // which becomes currentSubject and is broadcast.
            yearBySubject = Filter.getYearBySubject(subjects2.get(position), subjects);
            currentYearIndex = 0;
            yearAdapter.setIndex(0);

            yearAdapter.setSubjects(yearBySubject);
            yearAdapter.notifyDataSetChanged();
            tv_filterTitle.setText(subjects2.get(position));
            tv_filterYear.setText(yearBySubject.get(0).getYear() + "");
            isTitleShow = false;
            lv_filter_title.setVisibility(View.GONE);
            spaceView.setVisibility(View.GONE);

            // 发送广播,通知刷新试题显示
            currentSubject = yearBySubject.get(0);
            sendRefreshBroadcast(currentSubject);
            if (user != null) {
                myApplocation.setUserId(user.getUid());
                myApplocation.setSubjectFromRefresh(currentSubject);
            }
        } else if (parent.getId() == R.id.lv_filter_year) {
            // A year choice updates the label and closes the popup; the refresh is sent only when
            // the chosen uid differs from currentSubject.
            yearAdapter.setIndex(position);
            yearAdapter.notifyDataSetChanged();

            List<Subject> subjects2 = yearAdapter.getSubjects();
            tv_filterYear.setText(subjects2.get(position).getYear() + "");
            isYearShow = false;
            pop.dismiss();
            spaceView.setVisibility(View.GONE);

            // 发送广播,通知刷新试题显示
            Subject subject = subjects2.get(position);
            if (subject.getUid() != (currentSubject.getUid())) {
                currentSubject = subject;
                sendRefreshBroadcast(currentSubject);
                if (user != null) {
                    myApplocation.setUserId(user.getUid());
                    myApplocation.setSubjectFromRefresh(currentSubject);
                }
            }
        }
    }


    /**
     * space view 显示并且可以点击
     */
    private void spaceViewVisisble() {
        // spaceView is visible only while the subject list or the year popup is open.
        if (!isTitleShow && !isYearShow) {
            spaceView.setVisibility(View.GONE);
            return;
        }

        spaceView.setVisibility(View.VISIBLE);
    }


    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Logs each content change through Logger; there is no other work.
        Logger.d("onContentChanged");
    }

    /**
     * 没有数据
     *
     * @param noanswer
     */
    protected void noAnswer(boolean noanswer) {
        // Shows the no-data panel or hides it with INVISIBLE, which keeps its layout space.
        CommonUtils.closeProgressDialog();
        if (noanswer) {
            message_nodata.setVisibility(View.VISIBLE);
        } else {
            message_nodata.setVisibility(View.INVISIBLE);
        }

    }

}
