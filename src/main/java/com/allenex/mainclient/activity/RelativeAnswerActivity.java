/*
 * Lists the answers related to the question held by MyApplication, page by page, and caches each
 * fetched page in RelativeAnswerDao for offline use. The index field records what started a load:
 * 0 for the first load, 1 for pull-to-refresh and 2 for load-more. getAnswers sends a paged
 * request with this activity as the callback. onComplete and onError parse the result and post
 * codes to the handler, which stops the matching list indicator and calls initMyAnswers to put the
 * answers into the adapter. Offline, pages are cut from the cached list. Back opens a dialog that
 * either returns or goes to the answer manager.
 */
package com.allenex.mainclient.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allenex.mainclient.adapter.RelativeAnswerAdapter;
import com.allenex.mainclient.dao.AnswerDao;
import com.allenex.mainclient.dao.RelativeAnswerDao;
import com.allenex.mainclient.dao.UserDao;
import com.allenex.mainclient.domain.Answer;
import com.allenex.mainclient.domain.Question;
import com.allenex.mainclient.domain.Subject;
import com.allenex.mainclient.network.NetWork;
import com.allenex.mainclient.phone.BaseActivity2;
import com.allenex.mainclient.phone.MyApplication;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.pulltorefresh.XListView;
import com.allenex.mainclient.util.ActivityTaskManager;
import com.allenex.mainclient.util.CollectionUtils;
import com.allenex.mainclient.util.CommonUtils;
import com.allenex.mainclient.util.NetWorkUtil;
import com.allenex.mainclient.util.SharedPrefHelper;
import com.allenex.mainclient.view.NavigationBar;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity
public class RelativeAnswerActivity extends BaseActivity2 {

    @ViewById(R.id.navbar)
    protected NavigationBar navbar;

    @ViewById(R.id.btnNavBack)
    protected LinearLayout btnNavBack;

    @ViewById(R.id.noanswer_tv)
    protected TextView noanswer_Tv;

    @ViewById(R.id.nonet_listening)
    protected RelativeLayout mNonet;

    @ViewById(R.id.btn_ask)
    protected Button btn_ask;

    @ViewById(R.id.msList)
    protected XListView msList;


    @ViewById(R.id.message_nodata)
    protected RelativeLayout message_nodata;

    @ViewById(R.id.originalquestion)
    protected ImageView originalquestion;
    private MyApplication application;
    private List<Answer> answers;

    private RelativeAnswerAdapter adapter;

    /**
     * The page number is 1-based. It is reset to 1 on refresh and increased before each load-more.
     */
    private int page = 1;

    /**
     * This size is used both for the request and for slicing the cache, so a page means the same
     * ten rows in both places.
     */
    private int pageSize = 10;
    private AnswerDao answerDao;

    private Question question;
    private UserDao userDao;
    private SharedPrefHelper sharedPrefHelper;
    private RelativeAnswerDao relativeAnswerDao;
    /**
     * 0 means the first load, 1 means pull-to-refresh and 2 means load-more. Branches below use it
     * to choose between replacing and appending, and to pick which indicator to stop.
     */
    private int index;
    public boolean isRefreshNow;//为true时在onResume中重新加载回复列表
    protected static final int INIT = 0;
    protected static final int NETERROR = 1;
    protected static final int NODATA = 2;
    protected static final int PULL_FAIL = 3;
    private static AnswerMyListActivity instance;
    private Subject subject;
    /**
     * This Handler is created with the activity, so its messages run on the main thread, and
     * callback results update views there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INIT: // 成功
                    // For a first load (index 0), neither list indicator is active, so only the
                    // progress dialog is closed.
                    if (index == 1) {
                        msList.setRefreshText("载入成功");
                        msList.setRefreshTime(sharedPrefHelper.getRelativeAnswerRefreshTime());
                        msList.stopRefresh();
                    } else if (index == 2) {
                        msList.stopLoadMore();
                    } else {
                        CommonUtils.closeProgressDialog();
                    }
                    initMyAnswers();
                    break;
                case NETERROR://网络问题
                    CommonUtils.showToast(RelativeAnswerActivity.this, getString(R.string.message_nonet));
                    noNet(true);
                    break;
                case NODATA:
                    noAnswer(true);
                    break;
                case PULL_FAIL:
                    CommonUtils.showToast(RelativeAnswerActivity.this, getString(R.string.pull_to_refresh_error));
                    msList.stopRefresh();
                    break;
                default:
                    break;
            }
        }
    };

    private void initMyAnswers() {
        noAnswer(false);
        noNet(false);
        // The first load and a refresh replace the list, while load-more appends. For example, 10
        // shown plus a 10-item second page gives 20.
        if (index == 0 || index == 1) {
            adapter.getReplies().clear();
        }
        adapter.getReplies().addAll(answers);
        adapter.notifyDataSetChanged();
        // Load-more stays enabled only while at least 10 items are shown. A first page of 7
        // therefore offers no further page.
        if (adapter.getReplies().size() >= 10) {
            msList.setPullLoadEnable(true);
        } else {
            msList.setPullLoadEnable(false);
        }
    }

    protected void noNet(final boolean nonet) {
        CommonUtils.closeProgressDialog();
        // The error branch hides the list and disables both pull gestures. The other branch
        // re-enables them but leaves list visibility to noAnswer.
        if (nonet) {
            mNonet.setVisibility(View.VISIBLE);
            msList.setVisibility(View.INVISIBLE);
            msList.setPullRefreshEnable(false);
            msList.setPullLoadEnable(false);
        } else {
            mNonet.setVisibility(View.INVISIBLE);
            msList.setPullRefreshEnable(true);
            msList.setPullLoadEnable(true);
        }
    }

    protected void noAnswer(final boolean noanswer) {
        CommonUtils.closeProgressDialog();
        if (noanswer) {
            message_nodata.setVisibility(View.VISIBLE);
            msList.setVisibility(View.INVISIBLE);
        } else {
            msList.setVisibility(View.VISIBLE);
            message_nodata.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.answer_relative_activity);
        ActivityTaskManager.getInstance().putActivity2("RelativeAnswerActivity", RelativeAnswerActivity.this);
    }

    @Override
    public void dealLogicBeforeInitView() {
        initDao();
    }

    @Override
    public void initView() {
        navbar.setLeftVisible(false);
        btnNavBack.setOnClickListener(this);
        application = (MyApplication) getApplication();
        mNonet.setOnClickListener(this);
        answers = new ArrayList<Answer>();
        adapter = new RelativeAnswerAdapter(this, answers);
        originalquestion.setOnClickListener(this);
        btn_ask.setOnClickListener(this);
        msList.setAdapter(adapter);
        msList.setPullLoadEnable(true);
        msList.setPullRefreshEnable(true);
        msList.setOnItemClickListener(this);
        msList.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // An offline refresh posts PULL_FAIL and leaves page unchanged.
                if (!NetWorkUtil.isNetworkConnected(RelativeAnswerActivity.this)) {
                    handler.sendEmptyMessage(PULL_FAIL);
                } else {
                    page = 1;
                    index = 1;
                    getAnswers();
                }
            }

            @Override
            public void onLoadMore() {
                page++;
                index = 2;
                // A cached page is served without a request. For example, page 2 is cache rows 10
                // to 19. The network is tried only when the cache has nothing for that page.
                List<Answer> pageAnswers = getAnswersFromDB(page);
                if (!CollectionUtils.isEmpty(pageAnswers)) {
                    answers = pageAnswers;
                    handler.sendEmptyMessage(INIT);
                } else if (!NetWorkUtil.isNetworkConnected(RelativeAnswerActivity.this)) {
                    msList.stopLoadMore();
                    Toast.makeText(RelativeAnswerActivity.this, "无网络连接", Toast.LENGTH_SHORT).show();
                } else {
                    getAnswers();
                }
            }
        });
    }

    /**
     * Returns null when the DAO returns null. Otherwise it returns one page of the cached answers
     * for the question. For example, with 23 cached rows, page 3 gives rows 20 to 22, and page 4
     * (from 30, which is at least 23) gives an empty list.
     */
    protected List<Answer> getAnswersFromDB(int pageNo) {
        List<Answer> pageAnswers = relativeAnswerDao.getRelativeAnswer(question);
        if (pageAnswers == null) {
            return null;
        }
        int from = (pageNo - 1) * pageSize;
        if (from >= pageAnswers.size()) {
            return new ArrayList<Answer>();
        }
        // subList is only a view of the DAO list, so the page is copied into its own ArrayList.
        return new ArrayList<Answer>(pageAnswers.subList(from, Math.min(from + pageSize, pageAnswers.size())));
    }

    @Override
    public void dealLogicAfterInitView() {
        application = (MyApplication) getApplication();
        // The question must already be stored in the application. With a null question, getAnswers
        // does nothing.
        question = application.getQuestion();
        msList.setRefreshTime(sharedPrefHelper.getRelativeAnswerRefreshTime());

        getAnswers();
    }

    private void getAnswers() {
        if (question != null) {
            if (NetWorkUtil.isNetworkConnected(this)) {
                RequestParams netWorkParams = new RequestParams();
                netWorkParams.put("page", page + "");
                netWorkParams.put("pageSize", pageSize + "");
                netWorkParams.put("examQuestionId", String.valueOf(question.getUid()));
                NetWork.getInstance().getRelativeAnswer(netWorkParams, this);
                // The blocking dialog is shown only for the first load. Refresh and load-more use
                // the list's own indicators.
                if (index == 0) {
                    CommonUtils.showProgressDialog(this, "正在加载,请稍候");
                }
            } else {
                // Offline, the cached page is shown. An empty cache during a first load or refresh
                // leads to the no-network view, and load-more posts nothing here.
                answers = getAnswersFromDB(page);


                if (index == 0 || index == 1) {
                    if (CollectionUtils.isEmpty(answers)) {
                        handler.sendEmptyMessage(NETERROR);
                    } else {
                        handler.sendEmptyMessage(INIT);
                    }
                }
            }
        }
    }

    /**
     * Called from onResume when isRefreshNow is set. It tries the cached page first and falls back
     * to the network only when that page is empty, and only for a first load or refresh.
     */
    private void getSubjectAnswers() {
        answers = getAnswersFromDB(page);

        if (index == 0 || index == 1) {
            adapter.notifyDataSetChanged();
            if (CollectionUtils.isEmpty(answers)) {
                getAnswers();
            } else {
                handler.sendEmptyMessage(INIT);
            }
        }
    }

    private void initDao() {
        userDao = new UserDao(this);
        relativeAnswerDao = new RelativeAnswerDao(this);
        sharedPrefHelper = new SharedPrefHelper(this);
    }

    @Override
    public void onClickEvent(View view) {

    }

    @Override
    public void onComplete(Object object, String methodName) {
        super.onComplete(object, methodName);
        try {
            JSONObject jsonObject = null;
            jsonObject = new JSONObject(object.toString());
            // Result 1 parses the page, passing the question and 4 to Answer.getRelativeAnswers.
            // On a first load or refresh, the adapter and the question's cached answers are
            // cleared first, so the cache is rebuilt from page 1. An empty page then posts NODATA
            // and records the refresh time.
            if (jsonObject.getInt("result") == 1) {
                answers = Answer.getRelativeAnswers(jsonObject, question, 4);
                if (index == 0 || index == 1) {
                    adapter.getReplies().clear();
                    relativeAnswerDao.deleteAnswersyId(question);
                    if (CollectionUtils.isEmpty(answers)) {
                        handler.sendEmptyMessage(NODATA);
                        sharedPrefHelper.setRelativeAnswerRefreshTime();
                        return;
                    }
                }
                handler.sendEmptyMessage(INIT);
                // The page is cached under the question. After a first load or refresh this starts
                // a fresh cache, while load-more pages are added to the existing cached rows.
                relativeAnswerDao.insert(answers, question);

            } else if (jsonObject.getInt("result") == 2) {
                handler.sendEmptyMessage(NODATA);
            } else {
                handler.sendEmptyMessage(NODATA);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed reply still posts INIT, which rebinds whatever the answers field
            // currently holds.
            handler.sendEmptyMessage(INIT);
        }
    }

    @Override
    public void onError(Object object) {
        super.onError(object);
        CommonUtils.closeProgressDialog();
        List<Answer> replies = adapter.getReplies();
        // The no-network view is shown only when nothing is listed, so an error keeps any answers
        // already on screen.
        if (replies == null || replies.size() == 0) {
            handler.sendEmptyMessage(NETERROR);
        }
        if (index == 1) {
            msList.stopRefresh();
        } else if (index == 2) {
            msList.stopLoadMore();
        }
    }

    @Override
    public void onError(Object object, String methodName) {
        // Same handling as the one-argument overload.
        super.onError(object, methodName);
        CommonUtils.closeProgressDialog();
        List<Answer> replies = adapter.getReplies();
        if (replies == null || replies.size() == 0) {
            handler.sendEmptyMessage(NETERROR);
        }
        if (index == 1) {
            msList.stopRefresh();
        } else if (index == 2) {
            msList.stopLoadMore();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isRefreshNow is public so other screens can ask for a reload when this one comes back to
        // the front.
        if (isRefreshNow) {
            getSubjectAnswers();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The back item and the system back key both lead to the same dialog.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnNavBack:
                showBackDialog();
                break;
            case R.id.nonet_listening:
                getAnswers();
                break;
            case R.id.btn_ask:
                // The question is stored in the application again before opening the next screen.
                // The ask screen also gets submmitType 1.
                application.setQuestion(question);
                Intent intent = new Intent(this, AskActivity_.class);
                intent.putExtra("submmitType", 1);
                startActivity(intent);
                break;
            case R.id.originalquestion:
                application.setQuestion(question);
                Intent qIntent = new Intent(this, QuestionDetailActivity.class);
                startActivity(qIntent);
                break;
        }
    }

    private void showBackDialog() {
        new AlertDialog.Builder(this).setCancelable(false).setTitle("提示")
                .setMessage("您是要")
                .setPositiveButton("返回我的试题", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RelativeAnswerActivity.this.finish();
                    }
                }).setNegativeButton("前往我的答疑", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The answer manager receives the question's subjectId. Every activity registered
                // through putActivity2 is closed, including this one, which registered itself in
                // setContentLayout.
                Intent data = new Intent(RelativeAnswerActivity.this, AnswerManagerActivity_.class);
                data.putExtra("subjectId", question.getSubjectId());
                data.putExtra("RESULT_OK", "我的答疑");
                startActivity(data);
                ActivityTaskManager.getInstance().closeAllActivity2();
                RelativeAnswerActivity.this.finish();
            }
        }).create().show();
    }

    public static AnswerMyListActivity getInstance() {
        if (instance == null) {
            instance = new AnswerMyListActivity();
        }
        return instance;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        // One is subtracted from the list position before the adapter lookup. The chosen answer is
        // handed to the application for AnswerDetailActivity.
        Answer answer = (Answer) adapter.getItem(position - 1);

        application.setAnswer(answer);
        Intent intent = new Intent(RelativeAnswerActivity.this, AnswerDetailActivity.class);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        showBackDialog();
    }
}
