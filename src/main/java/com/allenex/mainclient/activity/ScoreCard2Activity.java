/*
 * Builds an exam score report: summary figures at the top, then one grid of answer cells per
 * question type, split into two containers. dealLogicBeforeInitView must run first to create the
 * DAOs and read the current paper from the application, and initView then starts
 * getQuestionsRecord. When offline or when the request fails, initLocal reads the stored record at
 * once. On success, a worker thread merges the server's answers into the paper, stores them, and
 * posts message 1 so that initLocal runs on the handler's thread. The questions field is shared by
 * that thread, initLocal and the click handlers, which index into it.
 */
package com.allenex.mainclient.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.allenex.mainclient.adapter.ScoreCardAdapter;
import com.allenex.mainclient.dao.ExamPaperDao;
import com.allenex.mainclient.dao.PaperCardDao2;
import com.allenex.mainclient.dao.QuestionDao2;
import com.allenex.mainclient.domain.ExaminationPaper;
import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.domain.Question;
import com.allenex.mainclient.domain.QuestionsList;
import com.allenex.mainclient.download.DownloadException;
import com.allenex.mainclient.network.CallBackListener;
import com.allenex.mainclient.network.NetWork;
import com.allenex.mainclient.phone.BaseActivity2;
import com.allenex.mainclient.phone.MyApplication;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.service.ExamDownloadService;
import com.allenex.mainclient.service.ExamService;
import com.allenex.mainclient.tagmanager.Utils;
import com.allenex.mainclient.util.ActivityTaskManager;
import com.allenex.mainclient.util.NetWorkUtil;
import com.allenex.mainclient.util.StringUtils;
import com.allenex.mainclient.view.MyGridView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分数卡
 */
public class ScoreCard2Activity extends BaseActivity2 {
    /**
     * ll_customer_addview receives the sections for types 1, 2, 3 and 11, ll_obj_addview receives
     * every other type, and ll_top is the header that gets focus at start.
     */
    private LinearLayout ll_customer_addview, ll_obj_addview, ll_top;
    /**
     * @param total_score
     *            总得分
     * @param your_score
     *            你的得分
     * @param right_rate
     *            正确率
     * @param use_time
     *            用时
     * @param right_num
     *            题量(正确)
     * @param error_num
     *            题量(错误)
     */
    private TextView tv_total_score, tv_your_score, tv_right_rate, tv_use_time, tv_right_num, tv_error_num;
    private MyApplication application;
    /**
     * Sections built by initDate, one per key of maps, each carrying its type, its questions and
     * its heading index.
     */
    private List<QuestionsList> lists;
    private ExaminationPaper examinationPaper;
    private ScrollView scroll_score;
    /**
     * Question type code mapped to that type's questions, as grouped by paperRecordDao; initDate
     * turns it into lists.
     */
    private Map<Integer, List<Question>> maps;
    private PaperCardDao2 paperRecordDao;
    private AlertDialog dialog;
    /**
     * Questions whose answerRight is "2", collected afresh on each tap of the wrong-answer button.
     */
    private List<Question> error_questions;
    /**
     * questions is the whole paper in order, and the currentPosition passed to the record screen
     * is an index into it; questions2 holds the server's history answers until they are merged
     * into questions.
     */
    private List<Question> questions, questions2;
    private RequestParams params;
    private QuestionDao2 questionDao;
    private ExamPaperDao epDao;
    /**
     * Report fields read from the local record under fixed keys such as "totaltime" and
     * "rightnum".
     */
    private Map<String, String> map;
    private ProgressDialog progressDialog;
    /**
     * Message codes: 1 rebuilds the report from the database, 2 shows the loading dialog (created
     * on first use), 3 dismisses it. The handler is created with the activity, so these run on the
     * main thread, which lets the worker thread reach the views only through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    initLocal();
                    break;
                case 2:
                    if (progressDialog == null) {
                        progressDialog = ProgressDialog.show(ScoreCard2Activity.this, null, "正在加载中，请稍候...",
                                true);
                    }
                    progressDialog.show();
                    break;
                case 3:
                    progressDialog.dismiss();
                    break;
                default:
                    break;
            }
        };
    };
    /**
     * Chinese numerals for section headings, indexed by QuestionsList.position; indices 0 to 13
     * are covered.
     */
    private String[] positions = new String[]{"一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二", "十三",
            "十四"};
    /**
     * Set by addObjectView; initDate reads it after all sections are added to show or hide the
     * tv_object heading.
     */
    private boolean hasObject = false;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.score_card);
        ActivityTaskManager.getInstance().putActivity2("ScoreCard2Activity", this);
    }

    @Override
    public void dealLogicBeforeInitView() {
        params = new RequestParams();
        questions = new ArrayList<Question>();
        questions2 = new ArrayList<Question>();
        paperRecordDao = new PaperCardDao2(ScoreCard2Activity.this);
        questionDao = new QuestionDao2(ScoreCard2Activity.this);
        epDao = new ExamPaperDao(ScoreCard2Activity.this);
        application = (MyApplication) getApplicationContext();
        // initView dereferences this paper, so the application must hold it before this screen
        // opens.
        examinationPaper = application.getExaminationPaper();
        lists = new ArrayList<QuestionsList>();
    }

    @Override
    public void initView() {
        findViewById(R.id.ll_back).setOnClickListener(this);
        findViewById(R.id.ll_lookError).setOnClickListener(this);
        ll_customer_addview = (LinearLayout) findViewById(R.id.ll_customer_addview);
        ll_obj_addview = (LinearLayout) findViewById(R.id.ll_obj_addview);
        ll_top = (LinearLayout) findViewById(R.id.ll_top);
        tv_total_score = (TextView) findViewById(R.id.tv_total_score);
        tv_your_score = (TextView) findViewById(R.id.tv_your_score);
        tv_right_rate = (TextView) findViewById(R.id.tv_right_rate);
        tv_use_time = (TextView) findViewById(R.id.tv_use_time);
        tv_right_num = (TextView) findViewById(R.id.tv_right_num);
        tv_error_num = (TextView) findViewById(R.id.tv_error_num);
        scroll_score = (ScrollView) findViewById(R.id.scroll_score);
        // Focusing the header child makes the scroll view bring the summary into view rather than
        // a grid further down.
        scroll_score.requestChildFocus(ll_top, null);
        // The history id is turned into a string here, and getQuestionsRecord's empty check
        // applies to that string.
        getQuestionsRecord(examinationPaper.getExaminationHistoryId() + "");// 请求试卷历史对应的试题

    }

    /**
     * 初始化数据,本地数据库取
     */
    private void initLocal() {
        // Reads the stored paper questions, the same questions grouped by type, and the report
        // fields, all for the current paper.
        questions = paperRecordDao.getQuestionsByPaper(examinationPaper);
        maps = paperRecordDao.getRecordQuestionsByPaper(examinationPaper);
        map = paperRecordDao.getReport(examinationPaper);
        // With no stored report, the summary views keep their layout defaults, but the grids are
        // still built.
        if (!map.isEmpty()) {
            tv_total_score.setText(map.get("qustionscores"));
            tv_your_score.setText(map.get("totalpoints"));
            tv_right_rate.setText(map.get("correct"));
            // totaltime is a count of seconds and must be present and numeric; for example, 3725
            // becomes 01:02:05 through getHour, getMin and getSec.
            long number = Long.parseLong(map.get("totaltime"));
            tv_use_time.setText(getHour(number) + ":" + getMin(number) + ":" + getSec(number));
            tv_right_num.setText(map.get("rightnum"));
            tv_error_num.setText(map.get("errornum"));
        }
        initDate();
    }

    /**
     * 获取试题的答案
     */
    private void getQuestionsRecord(String id) {
        // Offline, the stored record is shown straight away and no request or loading dialog is
        // used.
        if (!NetWorkUtil.isNetworkConnected(ScoreCard2Activity.this)) {
            initLocal();
            return;
        }
        // With an empty id, neither the request nor the local load runs, so the report stays
        // unfilled.
        if (!StringUtils.isEmpty(id)) {
            handler.sendEmptyMessage(2);
            params.put("userId", GlobalModel.getInstance().getUser().getUid() + "");
            params.put("id", id);
            // Every failure path (both onError overloads, a null result, a non-1 result flag or
            // unparsable JSON) dismisses the dialog and falls back to initLocal.
            NetWork.getInstance().getScoreCard(params, new CallBackListener() {
                @Override
                public void onError(Object result) {
                    handler.sendEmptyMessage(3);
                    initLocal();
                }

                @Override
                public void onComplete(final Object result, String messageType) {
                    try {
                        if (result != null) {
                            String reports = (String) result;
                            final JSONObject jsonObject = new JSONObject(reports);
                            int flag = jsonObject.optInt("result");
                            if (flag == 1) {
                                // Parsing, merging and database writes run off the main thread;
                                // view work returns through message 1.
                                new Thread() {
                                    public void run() {
                                        try {
                                            handler.sendEmptyMessage(2);
                                            // historyList carries the user's answers and paperList
                                            // the full paper, both parsed by getQuestions.
                                            questions2 = getQuestions(jsonObject.getJSONArray("historyList"));
                                            questions = getQuestions(jsonObject.getJSONArray("paperList"));
                                            // 将历史作答记录合并到试卷试题
                                            for (int i = 0; i < questions.size(); i++) {
                                                for (int j = 0; j < questions2.size(); j++) {
                                                    if (questions.get(i).getUid() == questions2.get(j).getUid()) {
                                                        questions.get(i).setRight(questions2.get(j).getRight());
                                                        questions.get(i).setAnswerRight(
                                                                questions2.get(j).getAnswerRight());
                                                        questions.get(i).setAnswerLocal(
                                                                questions2.get(j).getAnswerLocal());
                                                    }
                                                }
                                            }
                                            // This local map shadows the field map; it is filled
                                            // by ExamService.getExamPaperDetailList and then
                                            // handed to the download service.
                                            HashMap<String, String> map = new HashMap<String, String>();
                                            questions = ExamService.getExamPaperDetailList(questions, examinationPaper,
                                                    map);
                                            ExamDownloadService.getInstance().downloadFile(map);
                                            // The questions and the record with its examTimeSec
                                            // are written before message 1 is sent, so initLocal
                                            // reads this fresh data instead of an older copy.
                                            questionDao.insert(questions, examinationPaper.getUid());
                                            JSONObject object = jsonObject.getJSONObject("examPaperRecord");
                                            paperRecordDao.submmit(examinationPaper, object.optInt("examTimeSec"));
                                            // The handler processes messages in order, so the
                                            // report is built before the loading dialog closes.
                                            handler.sendEmptyMessage(1);
                                            handler.sendEmptyMessage(3);
                                        } catch (JSONException e) {
                                            // 视图只能在主线程更新
                                            handler.sendEmptyMessage(1);
                                            handler.sendEmptyMessage(3);
                                            e.printStackTrace();
                                        } catch (DownloadException e) {
                                            handler.sendEmptyMessage(1);
                                            handler.sendEmptyMessage(3);
                                            e.printStackTrace();
                                        }
                                    }
                                }.start();
                            } else {
                                handler.sendEmptyMessage(3);
                                initLocal();
                            }
                        } else {
                            handler.sendEmptyMessage(3);
                            initLocal();
                        }
                    } catch (JSONException e) {
                        handler.sendEmptyMessage(3);
                        initLocal();
                    }
                }

                @Override
                public void onError(Object result, String messageType) {
                    handler.sendEmptyMessage(3);
                    initLocal();
                }
            });
        }
    }

    /**
     * Turns each array entry into a Question tagged with the current user and paper; a null array
     * gives an empty list. The required keys use get methods, so a missing one throws
     * JSONException to the caller, while score and selfType default to 0.
     */
    public List<Question> getQuestions(JSONArray array) throws JSONException {
        List<Question> questions = new ArrayList<Question>();
        if (array != null) {
            Question question = null;
            GlobalModel gm = GlobalModel.getInstance();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                question = new Question();
                question.setUid(object.getInt("id"));
                question.setUserId(gm.getUser().getUid());
                question.setExamId(examinationPaper.getUid());
                question.setExamType(examinationPaper.getExamType());
                question.setSubjectId(examinationPaper.getSubjectId());
                question.setQuestionId(object.getInt("id"));
                question.setChoiceType(object.getInt("choiceType"));
                // getString gives the text "null" for a JSON null, so both that and an empty value
                // are stored as "".
                if (!StringUtils.isEmpty(object.getString("answerLocal"))
                        && !"null".equals(object.getString("answerLocal"))) {
                    question.setAnswerLocal(object.getString("answerLocal"));
                } else {
                    question.setAnswerLocal("");
                }
                question.setBigSubject(object.getString("bigSubject"));
                question.setQuizAnalyze(object.getString("quizAnalyze"));
                question.setTag(object.getString("tag"));
                question.setAttachOptionNum(object.getInt("attachOptionNum"));
                // The description is set only when the group object exists, is not JSON null and
                // has a non-null description.
                if (object.has("mobileExamQuestionGroup") && !object.isNull("mobileExamQuestionGroup")) {
                    JSONObject jsonObject = object.getJSONObject("mobileExamQuestionGroup");
                    if (jsonObject.has("description") && !jsonObject.isNull("description")) {
                        question.setDescription(jsonObject.getString("description"));
                    }
                }
                question.setScore(object.optInt("score"));
                question.setSelfType(object.optInt("selfType"));
                question.setAnswerRight(object.getString("answerRight"));
                question.setRealAnswer(object.getString("realAnswer"));
                questions.add(question);
            }
        }
        return questions;
    }

    /**
     * 按题型分组，添加答题卡视图
     */
    private void initDate() {
        // Headings are numbered consecutively in the map's iteration order, so the first group
        // gets position 0 (heading "一").
        if (!maps.isEmpty()) {
            int i = 0;
            for (Map.Entry<Integer, List<Question>> entry : maps.entrySet()) {
                QuestionsList list = new QuestionsList();
                list.type = entry.getKey().intValue();
                list.questions = entry.getValue();
                list.position = i;
                lists.add(list);
                i++;
            }
        }
        if (!lists.isEmpty()) {
            for (QuestionsList list : lists) {
                // Types 1, 2, 3 and 11 go to the first container as customer grids; any other code
                // goes to the second container and sets hasObject.
                if (list.type == 1 || list.type == 2 || list.type == 3 || list.type == 11) {
                    addCustomerView(list);
                } else {
                    addObjectView(list);
                }
            }
        }
        // This check must follow the loop, because hasObject is only set while sections are added.
        if (hasObject) {
            findViewById(R.id.tv_object).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_object).setVisibility(View.GONE);
        }
    }

    /**
     * 秒数
     */
    private String getSec(long number) {
        // Seconds within the minute as two digits, for example 3725 % 60 = 5, giving "05".
        long time = number % 60;
        return time < 10 ? "0" + time : time + "";
    }

    /**
     * 分钟数
     */
    private String getMin(long number) {
        // Minutes within the hour, for example 3725 / 60 = 62 and 62 % 60 = 2, giving "02".
        long time = number / 60 % 60;
        return time < 10 ? "0" + time : time + "";
    }

    /**
     * 小时数
     */
    private String getHour(long number) {
        // Whole hours with no wrap, so 3725 gives "01" and 360000 gives "100".
        long time = number / 60 / 60;
        return time < 10 ? "0" + time : time + "";
    }

    /**
     * 添加客观题
     */
    private void addCustomerView(final QuestionsList questionsList) {
        View view = View.inflate(ScoreCard2Activity.this, R.layout.score_question_type_item, null);
        MyGridView gd_score_card = (MyGridView) view.findViewById(R.id.gd_score_card);
        TextView tv_question_type = (TextView) view.findViewById(R.id.tv_question_type);
        // A tap finds the tapped question's index in the full questions list by uid; the last
        // match wins and 0 is used if none matches. The whole list is handed over through the
        // application, so the record screen can page through every question starting at that
        // index.
        ScoreCardAdapter adapter = new ScoreCardAdapter(ScoreCard2Activity.this, new ScoreCardAdapter.onClickListener() {
            @Override
            public void onClickListener(int position) {
                int currentPosition = 0;
                for (int i = 0; i < questions.size(); i++) {
                    // 找到当前答案所在的位置
                    if (questionsList.questions.get(position).getUid() == questions.get(i).getUid()) {
                        currentPosition = i;
                    }
                }
                application.setRecord_questions(questions);
                Intent intent = new Intent(ScoreCard2Activity.this, AnswerRecordActivity.class);
                intent.putExtra("currentPosition", currentPosition);
                startActivity(intent);
            }
        });
        // Marks the grid as a customer section for ScoreCardAdapter, unlike addObjectView, which
        // passes false.
        adapter.setCustomer(true);
        adapter.setQuestionsList(questionsList);
        gd_score_card.setAdapter(adapter);
        // For example, position 0 with type 2 gives the heading "一、多选".
        tv_question_type.setText(positions[questionsList.position] + "、" + getType(questionsList.type));
        ll_customer_addview.addView(view);
    }

    /**
     * 添加主观题
     *
     * @param questionsList
     */
    public void addObjectView(final QuestionsList questionsList) {
        // Set before inflating so that initDate shows the tv_object heading once any such section
        // exists.
        hasObject = true;
        View view = View.inflate(ScoreCard2Activity.this, R.layout.score_question_type_item, null);
        MyGridView gd_score_card = (MyGridView) view.findViewById(R.id.gd_score_card);
        TextView tv_question_type = (TextView) view.findViewById(R.id.tv_question_type);
        // Same lookup as in addCustomerView: the tapped question is found by uid in the full list,
        // and the record screen opens there with every question available.
        ScoreCardAdapter adapter = new ScoreCardAdapter(ScoreCard2Activity.this, new ScoreCardAdapter.onClickListener() {
            @Override
            public void onClickListener(int position) {
                int currentPosition = 0;
                for (int i = 0; i < questions.size(); i++) {
                    // 找到当前答案所在的位置
                    if (questionsList.questions.get(position).getUid() == questions.get(i).getUid()) {
                        currentPosition = i;
                    }
                }
                application.setRecord_questions(questions);
                Intent intent = new Intent(ScoreCard2Activity.this, AnswerRecordActivity.class);
                intent.putExtra("currentPosition", currentPosition);
                startActivity(intent);
            }
        });
        adapter.setCustomer(false);
        adapter.setQuestionsList(questionsList);
        gd_score_card.setAdapter(adapter);
        tv_question_type.setText(positions[questionsList.position] + "、" + getType(questionsList.type));
        ll_obj_addview.addView(view);
    }

    /**
     * Maps a question type code to its heading label; 12 and any code outside 1 to 14 give "",
     * leaving a heading such as "二、".
     */
    public String getType(int t) {
        String type = "";
        switch (t) {
            case 1:
                type = "单选";
                break;
            case 2:
                type = "多选";
                break;
            case 3:
                type = "判断";
                break;
            case 4:
                type = "简答";
                break;
            case 5:
                type = "计算";
                break;
            case 6:
                type = "综合";
                break;
            case 7:
                type = "其它";
                break;
            case 8:
                type = "计算分析";
                break;
            case 9:
                type = "案例分析";
                break;
            case 10:
                type = "操作题";
                break;
            case 11:
                type = "不定项选择题";
                break;
            case 13:
                type = "计算题";
                break;
            case 14:
                type = "综合分析题";
                break;
        }
        return type;
    }

    @Override
    public void dealLogicAfterInitView() {

    }

    @Override
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_lookError:// 找出错题的集合
                // A question counts as wrong when answerRight is exactly "2"; the list is rebuilt
                // on each tap from the current questions.
                error_questions = new ArrayList<Question>();
                for (Question question : questions) {
                    if ("2".equals(question.getAnswerRight())) {
                        error_questions.add(question);
                    }
                }
                if (error_questions.isEmpty()) {
                    showNoErrorDialog();
                    return;
                }
                // Only the wrong questions are handed over, with the "from" extra set to "error"
                // and no currentPosition.
                application.setRecord_questions(error_questions);
                Intent intent = new Intent(this, AnswerRecordActivity.class);
                intent.putExtra("from", "error");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 提示没有错题
     */
    public void showNoErrorDialog() {
        // The dialog ignores back presses and outside touches, so only the 确定 button, whose null
        // listener simply dismisses it, closes it; it is kept in the dialog field.
        AlertDialog.Builder builder = new AlertDialog.Builder(ScoreCard2Activity.this);
        AlertDialog dialog2 = builder.setMessage("没有答错试题").setTitle("友情提示")
                .setPositiveButton("确定", null).create();
        dialog = dialog2;
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Opening and closing screen events use the same name, paired on onStart and onStop.
        Utils.pushOpenScreenEvent(ScoreCard2Activity.this, "PHONE_TEST_REPORT_SCREEN");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Utils.pushCloseScreenEvent(ScoreCard2Activity.this, "PHONE_TEST_REPORT_SCREEN");
    }
}
