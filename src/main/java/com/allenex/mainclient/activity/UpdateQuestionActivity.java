/*
 * Shows the questions returned by the update-question request in a list, switching between the
 * list, a no-network panel and a no-data panel. getQuestions sends the request with the latest
 * user's id and this activity as the callback. onComplete and onError turn the reply into handler
 * message codes, and the handler then changes which panel is visible and redraws the adapter. A
 * tap on the no-network panel repeats the request, and a tap on a row hands the question over
 * through the application object before opening the exam screen.
 */
package com.allenex.mainclient.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allenex.mainclient.adapter.UpdateQuestionAdapter;
import com.allenex.mainclient.dao.AnswerDao;
import com.allenex.mainclient.dao.UserDao;
import com.allenex.mainclient.domain.Answer;
import com.allenex.mainclient.domain.Question;
import com.allenex.mainclient.domain.Subject;
import com.allenex.mainclient.network.NetWork;
import com.allenex.mainclient.phone.BaseActivity2;
import com.allenex.mainclient.phone.MyApplication;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.util.CollectionUtils;
import com.allenex.mainclient.util.CommonUtils;
import com.allenex.mainclient.util.NetWorkUtil;
import com.allenex.mainclient.util.SharedPrefHelper;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;

@EActivity
public class UpdateQuestionActivity extends BaseActivity2 {

    /**
     * Injected by AndroidAnnotations once the layout is set, so these views are null before view
     * injection has run.
     */
    @ViewById(R.id.msList)
    protected ListView msList;

    @ViewById(R.id.nonet_listening)
    protected RelativeLayout mNonet;

    @ViewById(R.id.message_nodata)
    protected RelativeLayout message_nodata;

    @ViewById(R.id.noanswer_tv)
    protected TextView noanswer_Tv;

    private List<Answer> answers;

    private List<Question> questions;

    private int index;

    private AnswerDao answerDao;

    private UserDao userDao;

    private SharedPrefHelper sharedPrefHelper;

    private MyApplication application;

    /**
     * Message codes for the handler below: INIT shows the refreshed list, NETERROR shows a toast
     * and the no-network panel, NODATA shows the empty panel, and PULL_FAIL shows only a toast.
     */
    protected static final int INIT = 0;

    protected static final int NETERROR = 1;

    protected static final int NODATA = 2;

    protected static final int PULL_FAIL = 3;

    private static final int ANSWER_DETAL = 1;

    private Subject subject;

    private static UpdateQuestionActivity instance;

    private UpdateQuestionAdapter adapter;

    public boolean isRefreshNow;
    private int page = 1;
    private int pageSize = 10;

    /**
     * Created on the thread that builds the activity, so messages posted from the network
     * callbacks are handled on that thread's looper, where the views may be changed.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case INIT:
                    initQuestions();
                    break;
                case NETERROR:
                    CommonUtils.showToast(UpdateQuestionActivity.this, getString(R.string.message_nonet));
                    noNet(true);
                    break;
                case NODATA:
                    noAnswer(true);
                    break;
                case PULL_FAIL:
                    CommonUtils.showToast(UpdateQuestionActivity.this, getString(R.string.pull_to_refresh_error));
                    break;
            }
        }
    };

    private void initQuestions() {
        noAnswer(false);
        noNet(false);
        adapter.notifyDataSetChanged();
        CommonUtils.closeProgressDialog();
    }

    /**
     * Closes any open progress dialog first; hiding the panel does not bring the list back, which
     * is left to noAnswer(false).
     */
    protected void noNet(boolean nonet) {
        CommonUtils.closeProgressDialog();
        if (nonet) {
            mNonet.setVisibility(View.VISIBLE);
            msList.setVisibility(View.INVISIBLE);
        } else {
            mNonet.setVisibility(View.INVISIBLE);
        }
    }

    protected void noAnswer(boolean noanswer) {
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
        setContentView(R.layout.update_question_layout);
    }

    @Override
    public void dealLogicBeforeInitView() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.allenex.mainclient.refresh.answer");
        initDao();
    }

    @Override
    public void initView() {
        application = (MyApplication) getApplication();
        mNonet.setOnClickListener(this);
        questions = new ArrayList<Question>();
        // The adapter starts with an empty list; onComplete later hands it a new list rather than
        // filling this one.
        adapter = new UpdateQuestionAdapter(this, questions);
        msList.setAdapter(adapter);
        msList.setOnItemClickListener(this);
    }

    @Override
    public void dealLogicAfterInitView() {
        getQuestions();
    }

    private void getQuestions() {
        // Offline, no request is made; NETERROR shows the toast and the no-network panel instead.
        if (NetWorkUtil.isNetworkConnected(this)) {
            RequestParams netWorkParams = new RequestParams();
            // The user id comes from the most recently stored user.
            netWorkParams.put("userId", String.valueOf(userDao.getLatestUser().getUid()));
            NetWork.getInstance().getUpdateQuetion(netWorkParams, this);
            // The dialog is shown only if none is open, so a retry from the no-network panel does
            // not stack a second dialog.
            if (!CommonUtils.isProgressShowing()) {
                CommonUtils.showProgressDialog(this, "正在加载,请稍候");
            }
        } else {
            handler.sendEmptyMessage(NETERROR);
        }
    }

    private void initDao() {
        userDao = new UserDao(this);
        answerDao = new AnswerDao(this);
        sharedPrefHelper = new SharedPrefHelper(this);
    }

    @Override
    public void onClickEvent(View view) {

    }

    @Override
    public void onComplete(Object object, String methodName) {
        super.onComplete(object, methodName);
        try {
            // The reply's text must be a JSON array; a parse failure is treated like an empty
            // result and ends on the no-data panel.
            JSONArray jsonArray = new JSONArray(object.toString());
            questions = Question.getQuestionsFromJson4Update(jsonArray);
            if (CollectionUtils.isEmpty(questions)) {
                handler.sendEmptyMessage(NODATA);
            } else {
                // The list reaches the adapter here, before INIT is posted, so initQuestions only
                // has to show the list and redraw it.
                adapter.setQuestions(questions);
                handler.sendEmptyMessage(INIT);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(NODATA);
        }

    }

    /**
     * Both error overloads close the dialog and post NETERROR, so any failed request ends on the
     * no-network panel, where a tap retries.
     */
    @Override
    public void onError(Object object) {
        super.onError(object);
        CommonUtils.closeProgressDialog();
        handler.sendEmptyMessage(NETERROR);
    }

    @Override
    public void onError(Object object, String methodName) {
        super.onError(object, methodName);
        CommonUtils.closeProgressDialog();
        handler.sendEmptyMessage(NETERROR);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The no-network panel works as a retry button.
            case R.id.nonet_listening:
                getQuestions();
                break;

        }
    }

    public static UpdateQuestionActivity getInstance() {
        if (instance == null) {
            instance = new UpdateQuestionActivity();
        }
        return instance;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        // The question reaches ExamManagerActivity through the application object, because the
        // intent carries no extras.
        Question question = (Question) adapter.getItem(position);
        Intent intent = new Intent(this, ExamManagerActivity.class);
        application.setQuestion(question);
        startActivity(intent);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 1 whose extra contains the fixed success text reloads the list; any
        // other result leaves the list as it is.
        switch (resultCode) {
            case 1:
                String str = data.getStringExtra("RESULT_OK");
                if (str.contains("追问成功")) {
                    getQuestions();
                }


                break;
        }
    }
}
