/*
 * Runs one exam paper as a timed quiz with one page per question. It takes the paper's questions
 * from QuestionDao, or from the network through load() when none are stored. It builds every page
 * up front and shows them in a ViewPager driven by the previous and next buttons. Answers are read
 * back from the visible page by getAnswer, written to the local store by updateAnswer and kept in
 * the answers map, which generateFromdata turns into request parameters for submitting or saving.
 * A Handler both starts page building and ticks the elapsed-time clock in the navigation bar; the
 * shared isPause flag stops that clock while the activity is in the background or a dialog is up.
 */
package com.allenex.mainclient.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.allenex.mainclient.dao.ExamPaperDao;
import com.allenex.mainclient.dao.PaperCardDao;
import com.allenex.mainclient.dao.QuestionDao;
import com.allenex.mainclient.dao.SavedPaperDao;
import com.allenex.mainclient.domain.ExaminationPaper;
import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.domain.Question;
import com.allenex.mainclient.network.CallBackListener;
import com.allenex.mainclient.network.NetWork;
import com.allenex.mainclient.phone.MyApplication;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.service.ExamDownloadService;
import com.allenex.mainclient.service.ExamService;
import com.allenex.mainclient.tagmanager.Utils;
import com.allenex.mainclient.util.ActivityTaskManager;
import com.allenex.mainclient.util.CustomDialog;
import com.allenex.mainclient.util.StringUtils;
import com.allenex.mainclient.view.NavigationBar;
import com.allenex.mainclient.view.NoScrollViewPager;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionActivity extends Activity implements View.OnClickListener{
	/**
	 * initData reassigns the widget fields below for every page it builds, so after initViewPager
	 * they point at the last page's widgets; code that needs another page looks its widgets up
	 * again in that page's view.
	 */
	private RadioButton radio_button1;
	private RadioButton radio_button2;
	private RadioButton radio_button3;
	private RadioButton radio_button4;
	private RadioButton radio_button5;
	private RadioButton radio_button6;
	private RadioButton two_a;
	private RadioButton two_b;
	private CheckBox cb_a;
	private CheckBox cb_b;
	private CheckBox cb_c;
	private CheckBox cb_d;
	private CheckBox cb_more_e;
	private CheckBox cb_more_f;
	private CheckBox cb_collect;// 收藏按钮
	/**
	 * While true, the clock keeps rescheduling itself but stops counting. onPause, both back paths
	 * and the submit button set it; onResume and the continue button clear it.
	 */
	private boolean isPause=false;
	private EditText textarea;
	private WebView web_answer;
	/**
	 * Indexes questions, mPagerViews and the pager alike; its start value comes from the "index"
	 * extra.
	 */
	private int currentPosition;// viewPager当前页面，分页从0开始
	/**
	 * Furthest page recorded as answered, passed to doItNextTime when saving, and -1 means none.
	 * Previous and next set it to the page being left when that page has an answer, so it can move
	 * back; the "next time" button only moves it forward.
	 */
	private int reach=-1;//已答到的位置
	private NavigationBar bar;// 导航条
	private TextView previous;// 上一题按钮
	private TextView next;// 下一题按钮
	private TextView answer;// 显示答案按钮
	private TextView tv_questionType;// 问题类型
	private QuestionDao qDao;// 问题数据类型操作类
	private SavedPaperDao spDao;// 收藏问题数据类型操作类
	private NoScrollViewPager vp_error;// 试题viewPager
	/**
	 * Position to inflated page view; the adapter holds this same map through setViews.
	 */
	private Map<Integer, View> mPagerViews;
	/**
	 * Choice type to that type's questions in paper order; gives each section's size and each
	 * question's number within its section.
	 */
	private Map<Integer,List<Question>>map;
	private TextView  realanswer;//正确答案
	private TextView  knowledge;//知识点
	private View mradio;//多选
	private View singleradio;//单选
	private View answernote;//解析答案
	private View nodata;//没有内容
	private ScrollView content;//内容
	private ViewPagerAdapter adapter;
	private ExaminationPaper ep;// 试卷
	private ExamPaperDao epDao;
	private PaperCardDao prDao;// 成绩单
	private Question question;//问题
	private RequestParams  params;
	private RequestParams  params_submit;
	private ProgressDialog progressDialog;
	private CustomDialog customDialog;// 对话框
	private CustomDialog uncompleteDialog;// 对话框
	private CustomDialog completeDialog;// 对话框
	private WebView webView;
	/**
	 * Key "b"+uid for choice types 2, 11 and 14 and "a"+uid for all others, mapped to the answer
	 * text sent to the server. Its size is compared with the question count to choose the submit
	 * dialog.
	 */
	private Map<String,String> answers;
	private List<Question>questions;//问题
	/**
	 * Choice type to section ordinal, in order of first appearance; the ordinal indexes subtitles.
	 */
	private Map<Integer,Integer>subtitle;//子目录
	private Button btn_ask;
	private View tworadio;//判断题
	/**
	 * Elapsed seconds, starting from the "useTime" extra, raised by one each second while not
	 * paused and sent as examTime.
	 */
	private int number;	// 秒
	/**
	 * Section numerals, indexed by the values in subtitle; ordinals run 0 to 13, so a paper can
	 * hold at most 14 distinct choice types.
	 */
	private static final String[] subtitles= { 
		"一",
		"二",
		"三",
		"四",
		"五",
		"六",
		"七",
		"八",
		"九",
		"十",
		"十一",
		"十二",
		"十三",
		"十四"};
	/**
	 * Next section ordinal handed out by addQuestion.
	 */
	private int titleindex=0;//题目的表示
	private static final String mimeType = "text/html";
	private static final String encoding = "utf-8";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question);
		ActivityTaskManager.getInstance().putActivity2("QuestionActivity", this);
		initView();
	}
	
    private void initView() {
		// Every navigation button and the retry view share btnClickListener, which dispatches on
		// the view id.
		findViewById(R.id.btnNavBack).setOnClickListener(btnClickListener);
		findViewById(R.id.rlprevious).setOnClickListener(btnClickListener);
		findViewById(R.id.rlanswer).setOnClickListener(btnClickListener);
		findViewById(R.id.rlnext).setOnClickListener(btnClickListener);
		findViewById(R.id.submit).setOnClickListener(btnClickListener);
		findViewById(R.id.nodata).setOnClickListener(btnClickListener);
		cb_collect = (CheckBox) findViewById(R.id.cb_collect);
		// Fires on user taps and also whenever navigation calls setChecked. It writes only when
		// the checkbox disagrees with the saved-question store, so syncing it to spDao.exist for
		// the current question inserts or deletes nothing.
		cb_collect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (null == questions || questions.isEmpty()) {
					return;
				}
				// Relies on currentPosition already pointing at the question whose saved state is
				// changing.
				Question q = questions.get(currentPosition);
				boolean exist=spDao.exist(q);
				if (isChecked&&!exist) {
					spDao.insert(q);
					Toast.makeText(QuestionActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
					return;
				}
				if (!isChecked&&exist) {
					spDao.delete(q);
					Toast.makeText(QuestionActivity.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
					return;
				}
			}
		});
		nodata=findViewById(R.id.nodata);
		bar = (NavigationBar) findViewById(R.id.navbar);
		answer = (TextView) findViewById(R.id.answer);
		next = (TextView) findViewById(R.id.next);
		previous = (TextView) findViewById(R.id.previous);
		vp_error = (NoScrollViewPager) findViewById(R.id.vp_error);
		mPagerViews = new HashMap<Integer, View>();
		map=new HashMap<Integer, List<Question>>();
		subtitle=new HashMap<Integer, Integer>();
		qDao = new QuestionDao(this);// 问题
		spDao = new SavedPaperDao(this);// 收藏问题
		prDao = new PaperCardDao(this);// 成绩单
		epDao= new ExamPaperDao(this);//试卷
		params = new RequestParams();// 参数
		params_submit = new RequestParams();//提交试卷参数
		// The three dialogs reuse the same button ids, so the same cases in btnClickListener
		// handle all of them; completeDialog offers no "next time" button.
		customDialog = new CustomDialog(this, R.layout.dialog, R.style.Theme_dialog);
		customDialog.findViewById(R.id.dsubmit).setOnClickListener(btnClickListener);
		customDialog.findViewById(R.id.dnext).setOnClickListener(btnClickListener);
		customDialog.findViewById(R.id.dcontinue).setOnClickListener(btnClickListener);
		uncompleteDialog = new CustomDialog(this, R.layout.uncompletedialog, R.style.Theme_dialog);
		uncompleteDialog.findViewById(R.id.dsubmit).setOnClickListener(btnClickListener);
		uncompleteDialog.findViewById(R.id.dnext).setOnClickListener(btnClickListener);
		uncompleteDialog.findViewById(R.id.dcontinue).setOnClickListener(btnClickListener);
		completeDialog = new CustomDialog(this, R.layout.completedialog, R.style.Theme_dialog);
		completeDialog.findViewById(R.id.dsubmit).setOnClickListener(btnClickListener);
		completeDialog.findViewById(R.id.dcontinue).setOnClickListener(btnClickListener); 
		Intent data = getIntent();
		// Both extras go through Integer.parseInt, so each must be present and hold a decimal
		// integer or a NumberFormatException is thrown here.
		number = Integer.parseInt(data.getStringExtra("useTime"));// 即将开始考试的时间
		reach=currentPosition = Integer.parseInt(data.getStringExtra("index"));// 即将开始考试的页码
		MyApplication app = (MyApplication) getApplication();
		ep = app.getExaminationPaper();// 试卷
		answers = new HashMap<String, String>();
		
		// Stored questions are shown without a network call; an empty list makes load() fetch and
		// store them first.
		questions = qDao.getQuestionsByPaper(ep);
		if (questions.isEmpty()) {
			load();
		}else{// 加载试卷的问题
			if (progressDialog == null) 
			{
				progressDialog = ProgressDialog.show(this, null, "正在加载中，请稍候...", true);
			}
			progressDialog.show();
			ep.setDownloaded(true);// 标记这张试卷的问题已经加载
			// Page building is deferred: message -1 arrives after one second and handler's default
			// case calls initViewPager, which dismisses this progress dialog.
			handler.sendEmptyMessageDelayed(-1, 1000);
		}
			
	}
    
    private void initFormdata(){
    	// Fixed fields naming the user, paper type, paper and subject; both "examinationId" and
    	// "id" carry the paper uid. Needs GlobalModel to hold a user.
    	params_submit.put("userId", "" + GlobalModel.getInstance()
				.getUser().getUid());
		params_submit.put("examType", "" + ep.getExamType());
		params_submit.put("examinationId", "" + ep.getUid());
		params_submit.put("id", "" + ep.getUid());
		params_submit.put("subjectId", "" + ep.getSubjectId());
    }
    
    
    /** 按题型分组问题，并记录每种题型的大题序号 */
	private void addQuestion() {
		// Example: choice types 1,1,2,3,2 in paper order give map {1:[q0,q1], 2:[q2,q4], 3:[q3]}
		// and subtitle {1:0, 2:1, 3:2}, so sections are numbered by first appearance, not by type
		// value. map and titleindex keep their contents between calls, so each call appends to
		// them.
		for (int i=0;i<questions.size();i++) {
			Question question = questions.get(i);
			List<Question>examquestions=map.get(question.getChoiceType());
			if ( examquestions==null ) 
			{
				examquestions=new ArrayList<Question>();
				examquestions.add(question);
				subtitle.put(question.getChoiceType(),titleindex);
				titleindex++;
			}else{
				examquestions.add(question);
			}
			map.put(question.getChoiceType(), examquestions);
		}
	}
	
	private void initViewPager() 
	{
		// Must run before the loop, because initData reads map and subtitle to build each header.
		addQuestion();
		for (int i=0;i<questions.size();i++) {
			Question question = questions.get(i);
			// Pages live in mPagerViews for the activity's whole life, so choices made on a page
			// stay in its widgets after the user moves away.
			View v = View.inflate(this, R.layout.question_item, null);
			initData(v, question);
			mPagerViews.put(i, v);
		}
		// Starting on page 0 greys the previous button and drops any resume position held in
		// reach.
		if (currentPosition==0) {// 初始化
				previous.setTextColor(getResources().getColor(R.color.font_grey));
				reach=-1;
		}
		adapter = new ViewPagerAdapter();
		adapter.setViews(mPagerViews);
		vp_error.setAdapter(adapter);
		vp_error.setCurrentItem(currentPosition);
		// Shows the clock at once; for example, number 3725 displays as 01:02:05.
		bar.setTitleText(getHour() + ":" + getMin() + ":" + getSec());
		// Starts the one-second clock loop. onDestroy removes it, so it runs for the life
		// of the activity.
		handler.removeMessages(1);
		handler.sendEmptyMessageDelayed(1, 1000);// 每1秒调用一次
		// The collect listener sees a matching state here and writes nothing.
		cb_collect.setChecked(spDao.exist(questions.get(currentPosition)));
		progressDialog.dismiss();
	}
	
	/**
	 * Binds one question to its freshly inflated page. The widget fields are pointed at this page
	 * first, because initAnswer and judgeOptionNum act on those fields.
	 */
	private void initData(View view, Question q) {
		// Questions of exam type 4 get no "ask teacher" button.
		if (q.getExamType() == 4) {
			view.findViewById(R.id.btn_ask).setVisibility(View.GONE);
		}
		tv_questionType = (TextView) view.findViewById(R.id.tv_questionType);
		answernote = view.findViewById(R.id.answernote);
		realanswer = (TextView)view.findViewById(R.id.realanswer);
		knowledge = (TextView) view.findViewById(R.id.knowledge);
		content = (ScrollView)view.findViewById(R.id.content);
		singleradio= view.findViewById(R.id.singleradio);
		mradio=view.findViewById(R.id.mradio);
		textarea = (EditText) view.findViewById(R.id.textarea);
		btn_ask = (Button) view.findViewById(R.id.btn_ask);
		btn_ask.setOnClickListener(this);
		radio_button1=(RadioButton) view.findViewById(R.id.radio_button1);
		radio_button2=(RadioButton) view.findViewById(R.id.radio_button2);
		radio_button3=(RadioButton) view.findViewById(R.id.radio_button3);
		radio_button4=(RadioButton) view.findViewById(R.id.radio_button4);
		radio_button5=(RadioButton) view.findViewById(R.id.radio_button5);
		radio_button6=(RadioButton) view.findViewById(R.id.radio_button6);
		two_a=(RadioButton) view.findViewById(R.id.two_a);
		two_b=(RadioButton) view.findViewById(R.id.two_b);
		cb_a=(CheckBox) view.findViewById(R.id.cb_a);
		cb_b=(CheckBox) view.findViewById(R.id.cb_b);
		cb_c=(CheckBox) view.findViewById(R.id.cb_c);
		cb_d=(CheckBox) view.findViewById(R.id.cb_d);
		cb_more_e=(CheckBox) view.findViewById(R.id.cb_more_e);
		cb_more_f=(CheckBox) view.findViewById(R.id.cb_more_f);
		tworadio = view.findViewById(R.id.tworadio);
		webView = (WebView) view.findViewById(R.id.webview);
		webView.getSettings().setAppCacheEnabled(false);
		// 2 is WebSettings.LOAD_NO_CACHE, so question and analysis HTML is never served from the
		// WebView cache.
		webView.getSettings().setCacheMode(2);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		web_answer = (WebView) view.findViewById(R.id.web_answer);
		web_answer.getSettings().setAppCacheEnabled(false);
		web_answer.getSettings().setCacheMode(2);
		web_answer.getSettings().setDefaultTextEncodingName("UTF-8");
		// Each page starts with its answer panel hidden; the shared answer button label is reset
		// to match.
		answernote.setVisibility(View.INVISIBLE);
		answer.setText("显示答案");
		content.setVisibility(View.VISIBLE);
		boolean back=false;
		int type = q.getChoiceType();
		// Pre-checks the controls for a stored answer before the type decides which group is
		// shown.
		initAnswer(q.getAnswerLocal());
		// Blank or "null" stored answers are ignored. For type 2 the stored spaces become commas,
		// e.g. "A C " becomes "A,C,", which is the form getAnswer produces, so an unchanged page
		// causes no rewrite.
		if (null!=q.getAnswerLocal()&&!q.getAnswerLocal().equals("")&&!q.getAnswerLocal().trim().equals("null")) {
			String answer = q.getAnswerLocal();
			String key;
			if (type == 2 || type == 11||type==14) {
				key = "b" + q.getUid();// 多选题
			} else {
				key = "a" + q.getUid();
			}
			if (type == 2) {
				answer = answer.replace(" ", ",");
			}
			answers.put(key, answer);
		}
		List<Question>questions=map.get(type);
		// Example: a section at ordinal 1 with 10 questions worth 2 points gives "二、" and
		// "(本题型共10题，每小题2分，共20分。"; the total is this question's score times the count. index is the
		// position within its own type, so the third question of the section is numbered 3.
		String sub="<font color='#000000'>"+subtitles[subtitle.get(type)]+"、";
		String tip="</font>(本题型共"+questions.size()+"题，每小题"+q.getScore()+"分，共"+questions.size()*q.getScore()+"分。";
		int index=questions.indexOf(q);
		// Type 1 shows the single-choice radios, 2 and 11 the checkboxes, 3 the true/false pair,
		// and any other type the text area; a type with no switch case below shows the header view
		// without setting its text.
		if (type==1){
				singleradio.setVisibility(View.VISIBLE);
				tv_questionType.setVisibility(View.VISIBLE);
				tv_questionType.setText(Html.fromHtml(sub + "单项选择题" + tip + "每小题备选答案中，只有一个符合题意的正确答案，多选、错选、不选均不得分。)<br /><font color='#000000'>"+(index+1)+"、</font>"));
				judgeOptionNum(type, q.getAttachOptionNum());
		}else if(type ==2){
			mradio.setVisibility(View.VISIBLE);
			tv_questionType.setVisibility(View.VISIBLE);
			tv_questionType.setText(Html.fromHtml(sub+"多项选择题"+tip+"每小题备选答案中，至少有两个符合题意的正确答案。多选、错选、不选均不得分。)<br /><font color='#000000'>"+(index+1)+"、</font>"));
			judgeOptionNum(type, q.getAttachOptionNum());
		}else if(type==11){
			mradio.setVisibility(View.VISIBLE);
			tv_questionType.setVisibility(View.VISIBLE);
			tv_questionType.setText(Html.fromHtml(sub + "不定向选择题" + tip + ")<br /><font color='#000000'>"+(index+1)+"、</font>"));
			judgeOptionNum(type, q.getAttachOptionNum());
		}else if(type==3){
			tworadio.setVisibility(View.VISIBLE);
			tv_questionType.setVisibility(View.VISIBLE);
			tv_questionType.setText(Html.fromHtml(sub + "判断题" + tip + ")<br /><font color='#000000'>"+(index+1)+"、</font>"));
		}else{
			// The text area is prefilled with a stored answer, or cleared when there is none.
			if (!StringUtils.isEmpty(q.getAnswerLocal()) && !"null".equals(q.getAnswerLocal())) {
				textarea.setText(q.getAnswerLocal());
			}else {
				textarea.setText("");
			}
			textarea.setVisibility(View.VISIBLE);
			tv_questionType.setVisibility(View.VISIBLE);
			switch(type)
			{
			case 4:
				tv_questionType.setText(Html.fromHtml(
						 sub + "简答题"+tip+")<br /><font color='#000000'>"+(index+1)+"、</font>"));
				break;
			case 5:
				tv_questionType.setText(Html.fromHtml(
						sub + "计算题"+tip+")<br /><font color='#000000'>"+(index+1)+"、</font>"));
				break;
			case 6:
				tv_questionType.setText(Html.fromHtml(
						sub + "综合|其它题"+tip+")<br /><font color='#000000'>"+(index+1)+"、</font>"));
				break;
			case 7:
				tv_questionType.setText(Html.fromHtml(
						sub + "计算分析题"+tip+")<br /><font color='#000000'>"+(index+1)+"、</font>"));
				break;
			case 8:
				tv_questionType.setText(Html.fromHtml(
						sub + "计算分析"+tip+")<br /><font color='#000000'>"+(index+1)+"、</font>"));
				break;
			case 9:
				tv_questionType.setText(Html.fromHtml(
						sub + "案例分析"+tip+")<br /><font color='#000000'>"+(index+1)+"、</font>"));
				break;
			case 10:
				tv_questionType.setText(Html.fromHtml(
						sub + "操作题"+tip+")<br /><font color='#000000'>"+(index+1)+"、</font>"));
				break;
			case 13:
				tv_questionType.setText(Html.fromHtml(
						sub + "计算题"+tip+")<br /><font color='#000000'>"+(index+1)+"、</font>"));
				break;
			case 14:
				tv_questionType.setText(Html.fromHtml(
						sub + "综合分析题"+tip+")<br /><font color='#000000'>"+(index+1)+"、</font>"));
				break;
			}
		}
		if (!back) {
			// Every "null" substring is removed from the description before bigSubject is
			// appended; an empty base URL is passed.
			webView.loadDataWithBaseURL("", "<font color='#000000'>"+(q.getDescription()!=null?q.getDescription().replace("null", ""):"")+q.getBigSubject()+"</font>", mimeType, encoding, "");
				// For true/false, "1" is shown as 对 and anything else as 错, matching getAnswer's
				// "1" for two_a and "2" for two_b.
				if (type==3) {
					if ("1".equals(q.getRealAnswer().replace(", ", " "))) {
						realanswer.setText(Html.fromHtml("<font color='#787878'>正确答案：</font>"+"<font color='#d54636'>"+"对"+"</font>"));
					}else {
						realanswer.setText(Html.fromHtml("<font color='#787878'>正确答案：</font>"+"<font color='#d54636'>"+"错"+"</font>"));
					}
				} else {
					// ", " separators become spaces, so "A, C" is shown as "A C".
					realanswer.setText(Html.fromHtml("<font color='#787878'>正确答案：</font>"+"<font color='#d54636'>"+q.getRealAnswer().replace(", ", " ")+"</font>"));
				}
			String tag= q.getTag();
			if (tag!=null&&!"".equals(tag)&&!"null".equals(tag.trim())) {
				knowledge.setText(Html.fromHtml("<font color='#808080'>知识点："+"</font>"+"<font color='#808080'>"+tag+"</font>"));
			} else {
				knowledge.setText(Html.fromHtml("<font color='#808080'>知识点："+"</font>"+"<font color='#808080'>无"+"</font>"));
			}
			// Expects a non-null analysis string, since replace is called on it directly.
			web_answer.loadDataWithBaseURL("", "<font color='#808080' style='font-size:14px;'>"+q.getQuizAnalyze().replace("null", "")+"</font>", mimeType, encoding, "");
		}
	}
	
	
	/**获取页面答案*/
	public String getAnswer(View view ) {
		// Picks the question kind from which answer group is visible, testing checkbox, single
		// radio, true/false and text area in that order, and rebinds the widget fields to this
		// page. Checkboxes give each letter followed by a comma except F: A and C checked give
		// "A,C,", A and F give "A,F". A single choice gives one letter, true/false gives "1" or
		// "2", and text gives what was typed. Nothing selected yields "".
		singleradio = view.findViewById(R.id.singleradio);
		tworadio=view.findViewById(R.id.tworadio);
		mradio=view.findViewById(R.id.mradio);
		textarea=(EditText) view.findViewById(R.id.textarea);
		String str = "";
		if (mradio.getVisibility()==View.VISIBLE) {
			cb_a=(CheckBox) view.findViewById(R.id.cb_a);
			cb_b=(CheckBox) view.findViewById(R.id.cb_b);
			cb_c=(CheckBox) view.findViewById(R.id.cb_c);
			cb_d=(CheckBox) view.findViewById(R.id.cb_d);
			cb_more_e=(CheckBox) view.findViewById(R.id.cb_more_e);
			cb_more_f=(CheckBox) view.findViewById(R.id.cb_more_f);
			if (cb_a.isChecked()) {
				str+="A,";
			}
			if (cb_b.isChecked()) {
				str+="B,";
			}
			if (cb_c.isChecked()) {
				str+="C,";
			}
			if (cb_d.isChecked()) {
				str+="D,";
			}
			if (cb_more_e.isChecked()) {
				str+="E,";
			}
			if (cb_more_f.isChecked()) {
				str+="F";
			}
		}else if (singleradio.getVisibility()==View.VISIBLE) {
			radio_button1=(RadioButton) view.findViewById(R.id.radio_button1);
			radio_button2=(RadioButton) view.findViewById(R.id.radio_button2);
			radio_button3=(RadioButton) view.findViewById(R.id.radio_button3);
			radio_button4=(RadioButton) view.findViewById(R.id.radio_button4);
			radio_button5=(RadioButton) view.findViewById(R.id.radio_button5);
			radio_button6=(RadioButton) view.findViewById(R.id.radio_button6);
			if (radio_button1.isChecked()) {
				str = "A";
			}else if (radio_button2.isChecked()) {
				str = "B";
			}else if (radio_button3.isChecked()) {
				str = "C";
			}else if (radio_button4.isChecked()) {
				str = "D";
			}else if (radio_button5.isChecked()) {
				str = "E";
			}else if (radio_button6.isChecked()) {
				str = "F";
			}
		}else if (tworadio.getVisibility()==View.VISIBLE) {
			two_a=(RadioButton) view.findViewById(R.id.two_a);
			two_b=(RadioButton) view.findViewById(R.id.two_b);
			if (two_a.isChecked()) {
				str = "1";
			}else if (two_b.isChecked()) {
				str = "2";
			}
		}else if (textarea.getVisibility()==View.VISIBLE) {
				str=textarea.getText().toString();
		}
		// trim removes only whitespace, so the trailing comma in "A,C," stays.
		return str.trim();
	}
    
    /**
     * Checks the radio and the checkbox for every letter A to F found anywhere in the answer, on
     * the shown group and the hidden ones alike. The true/false buttons are tried only when no F
     * is present: "1" checks two_a, otherwise "2" checks two_b. Null or blank input changes
     * nothing.
     */
    private void initAnswer(String answer) {
    	if (null==answer||"".equals(answer.trim())) {
    		return;
		}
    	if (answer.indexOf("A")!=-1) {
    		radio_button1.setChecked(true);
    		cb_a.setChecked(true);
    	}
    	if (answer.indexOf("B")!=-1) {
    		radio_button2.setChecked(true);
    		cb_b.setChecked(true);
    	}
    	if (answer.indexOf("C")!=-1) {
    		radio_button3.setChecked(true);
    		cb_c.setChecked(true);
    	}
    	if (answer.indexOf("D")!=-1) {
    		radio_button4.setChecked(true);
    		cb_d.setChecked(true);
    	}
    	if (answer.indexOf("E")!=-1) {
    		radio_button5.setChecked(true);
    		cb_more_e.setChecked(true);
    	}
    	if (answer.indexOf("F")!=-1) {
    		radio_button6.setChecked(true);
    		cb_more_f.setChecked(true);
    	} else if (answer.indexOf("1")!=-1) {
    		two_a.setChecked(true);
    	} else if (answer.indexOf("2")!=-1) {
    		two_b.setChecked(true);
    	}
	}
    
	/**
	 * Stops the clock from counting while the activity is not in the foreground.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		isPause=true;
	}
	
	/**
	 * Resumes counting; a dialog that set isPause is left paused only until the user comes back to
	 * the screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		isPause=false;
	}

	@Override
	protected void onDestroy() {
		// Clears every pending message and runnable: the clock loop, a pending page build and a
		// pending scroll.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
    	
	// 将时间转换成秒
	private String getSec() {
		// Example: 3725 % 60 = 5, shown as "05".
		int sec = number % 60;
		return (sec < 10 ? "0" + sec : sec + "");
	}

	// 将时间转换成分钟
	private String getMin() {
		// Example: 3725 / 60 = 62, and 62 % 60 = 2, shown as "02".
		int min = number / 60 % 60;
		return (min < 10 ? "0" + min : min + "");
	}

	// 将时间转换成小时
	private String getHour() {
		// Example: 3725 / 3600 = 1, shown as "01"; hours never wrap, so 100 hours shows as "100".
		int hour = number / 60 / 60;
		return (hour < 10 ? "0" + hour : hour + "");
	}
	
	/**
	 * Created during construction on the main thread, so its messages run on the UI thread. what 1
	 * is the clock tick; any other value, only -1 is sent, builds the pages.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what)
			{
				case 1:
					// The tick is rescheduled in both branches, so the loop never stops while
					// paused; only counting and redrawing are skipped.
					if (!isPause) {
						handler.sendEmptyMessageDelayed(1, 1000);// 每1秒调用一次
						number++;// 使每秒加1
						bar.setTitleText(getHour() + ":" + getMin() + ":"+ getSec());
					}else {
						handler.sendEmptyMessageDelayed(1, 1000);// 每1秒调用一次
					}
				break;
				default:
					initViewPager();
				break;
			}
		}
	};

	
	/**拓展选项
	 * @param i 单选1，多选&不定向：2
	 * @param optionnum 额外选项个数：0、1 或 2*/
	private void judgeOptionNum(int i,int optionnum) {
		// i == 1 acts on the radio buttons and any other value on the checkboxes. Counts other
		// than 0, 1 or 2 leave E and F as the layout set them. The target page's widgets must be
		// bound to the fields first, as initData does.
		switch (i) {
		case 1:
			if (optionnum==0) {
				radio_button5.setVisibility(View.GONE);
				radio_button6.setVisibility(View.GONE);
			}else if (optionnum==1) {
				radio_button5.setVisibility(View.VISIBLE);
				radio_button6.setVisibility(View.GONE);
			}else if (optionnum==2) {
				radio_button5.setVisibility(View.VISIBLE);
				radio_button6.setVisibility(View.VISIBLE);
			}
			break;
		default:
			if (optionnum==0) {
				cb_more_e.setVisibility(View.GONE);
				cb_more_f.setVisibility(View.GONE);
			}else if (optionnum==1) {
				cb_more_e.setVisibility(View.VISIBLE);
				cb_more_f.setVisibility(View.GONE);
			}else if (optionnum==2) {
				cb_more_e.setVisibility(View.VISIBLE);
				cb_more_f.setVisibility(View.VISIBLE);
			}
			break;
		}
	}
	
	private Runnable mScrollView  = new Runnable() {
		@Override
		public void run() {
			// content and y are both set by the answer button before it posts this runnable, so
			// the scroll runs in a later message instead of inside the click.
			content.scrollTo(0, y);
		}
	};
	
	/**
	 * Fetches the paper's questions by paper uid. On success they are stored with qDao, the paper
	 * is marked downloaded and saved through epDao, and pages are built. On failure the nodata
	 * view appears, and tapping it calls load again.
	 */
	private void load()
	{
		if (progressDialog==null) {
			progressDialog = ProgressDialog.show(this, null, "正在加载中，请稍候...", true);
		}
		progressDialog.show();
		params.put("id", ""+ep.getUid());
		NetWork.getInstance().getQuestions(params, new CallBackListener() {
			
			@Override
			public void onError(Object message, String from) {
				nodata.setVisibility(View.VISIBLE);
				progressDialog.dismiss();
				Toast.makeText(QuestionActivity.this, getString(R.string.networkerror), Toast.LENGTH_LONG).show();
			}
			
			@Override
			public void onError(Object message) {
				nodata.setVisibility(View.VISIBLE);
				progressDialog.dismiss();
				Toast.makeText(QuestionActivity.this, getString(R.string.networkerror), Toast.LENGTH_LONG).show();
			}
			
			@Override
			public void onComplete(Object result, String from) {
				progressDialog.dismiss();
				if (result == null){
					// A null result falls back to whatever the questions list already holds.
					if (!questions.isEmpty()) {
						qDao.insert(questions);
						ep.setDownloaded(true);// 标记这张试卷的问题已经加载
						epDao.update(ep);
						initViewPager();// 填充viewPager
					}else {
						nodata.setVisibility(View.VISIBLE);
						Toast.makeText(QuestionActivity.this,
								getString(R.string.networkerror), Toast.LENGTH_LONG).show();	
					}
					return;
				}
				try {
					// The result is cast to String. getExamPaperDetailJson returns the questions
					// and fills paths with files for ExamDownloadService to fetch.
					JSONObject jo = new JSONObject((String) result);
					HashMap<String,String> paths = new HashMap<String, String>();
					questions = ExamService.getExamPaperDetailJson(jo,ep,paths);
					ExamDownloadService.getInstance().downloadFile(paths);
				}catch(Exception exception){
					// 解析失败时沿用已有的问题，由 finally 统一处理
				}finally{
					// Runs after success or a swallowed failure; if parsing threw before the
					// assignment, questions still holds the earlier list.
					if (!questions.isEmpty()) {
						qDao.insert(questions);
						ep.setDownloaded(true);// 标记这张试卷的问题已经加载
						epDao.update(ep);
						initViewPager();// 填充viewPager
					}else {
						nodata.setVisibility(View.VISIBLE);
						Toast.makeText(QuestionActivity.this,
								getString(R.string.networkerror), Toast.LENGTH_LONG).show();	
					}
				}
			}
		});
	}
	
	/**
	 * Vertical offset of the answer panel, read by mScrollView.
	 */
	private int y;	
	@SuppressLint("NewApi")
	private android.view.View.OnClickListener btnClickListener = new View.OnClickListener() {
		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			switch(v.getId())
			{
				// The clock pauses first. updateAnswer records the current page; with no answers
				// at all the activity finishes, otherwise customDialog offers submit, save or
				// continue, and the clock stays paused until continue.
				case R.id.btnNavBack://返回
					isPause=true;
					if (null == questions || questions.isEmpty()) {
						finish();
						return;
					}
					updateAnswer();
					if (answers.size() == 0) // 无答案时
					{
						finish();
						return;
					}
					customDialog.show();
				break;
				case R.id.rlprevious://上一题
					if (null == questions || questions.isEmpty()) {//为空返回 
						return;
					}
					// The page being left becomes reach when answered. The second updateAnswer
					// call finds the same answer already in answers and writes nothing.
					if (updateAnswer()!=null) {
						reach=currentPosition;
					}
					updateAnswer();
					answernote.setVisibility(View.GONE);// 隐藏答案解析
					answer.setText("显示答案");
					next.setTextColor(getResources().getColor(R.color.contents_text));
					// currentPosition changes before cb_collect.setChecked, so the collect
					// listener reads the new question and finds a matching state; in the other
					// order it would insert or delete the old question.
					if (currentPosition>0) {
						currentPosition--;
						if (currentPosition==0) {// 第一题
							previous.setTextColor(getResources().getColor(R.color.font_grey));
						}else{
							previous.setTextColor(getResources().getColor(R.color.contents_text));
						}
						cb_collect.setChecked(spDao.exist(questions.get(currentPosition)));
						vp_error.setCurrentItem(currentPosition);// viewPager
						// Each page shown by the buttons starts scrolled to the top.
						content =(ScrollView) mPagerViews.get(currentPosition).findViewById(R.id.content);
						content.scrollTo(0, 0);
					}
				break;
				case R.id.rlanswer ://显示答案
					if (null == questions || questions.isEmpty()) {
						return;
					}
					// Looked up again for the current page, since the field may point at another
					// page.
					answernote = mPagerViews.get(currentPosition).findViewById(R.id.answernote);
					if (answernote.getVisibility() != View.VISIBLE) {// 显示答案和解析
						answernote.setVisibility(View.VISIBLE);
						answer.setText("隐藏答案");
						/**自动滑动*/
						content = (ScrollView) mPagerViews.get(currentPosition).findViewById(R.id.content);
						// getY needs API 11; on older devices the panel appears without scrolling.
						if (getVersionCode()>=11) {// getY 需要 API 11
							y = (int) answernote.getY();
							handler.post(mScrollView);
						}
					}else {// 隐藏答案和解析
						answernote.setVisibility(View.GONE);
						answer.setText("显示答案");
					}
				break;
				case R.id.rlnext://下一题
			    	if (null == questions || questions.isEmpty()) {
						return;
					}
			    	if (updateAnswer()!=null) {
						reach=currentPosition;
					}
					answernote.setVisibility(View.GONE);// 隐藏答案解析
					answer.setText("显示答案");
					previous.setTextColor(getResources().getColor(R.color.contents_text));
					// On the last page this does nothing but hide the panel and record reach.
					if ( currentPosition<questions.size() - 1) {
						currentPosition++;
						if (currentPosition==questions.size() - 1) {// 最后一题
							Toast.makeText(QuestionActivity.this,"当前为最后一题，您可以检查答案或交卷查看成绩", Toast.LENGTH_LONG).show();
							next.setTextColor(getResources().getColor(R.color.font_grey));
						}else {
							next.setTextColor(getResources().getColor(R.color.contents_text));
						}
						cb_collect.setChecked(spDao.exist(questions.get(currentPosition)));
						vp_error.setCurrentItem(currentPosition);// viewPager
						content =(ScrollView) mPagerViews.get(currentPosition).findViewById(R.id.content);
						content.scrollTo(0, 0);
					}
				break;
				case R.id.submit://交卷啦
					isPause=true;
					// Compares recorded answers with the question count to choose between the
					// complete and incomplete dialogs.
					if (answers.size()==questions.size()) {//全部答完
						completeDialog.show();	
					}else {
						uncompleteDialog.show();	
					}
				break;
				case R.id.dsubmit://确认交卷，交卷啦
					if (null == questions || questions.isEmpty()) {
						Toast.makeText(QuestionActivity.this, "您还未作试题", Toast.LENGTH_LONG).show();
						return;
					}
					// Records the current page before submitting, since the submit button did not.
					updateAnswer();
					submit();
				break;
				case R.id.dcontinue://继续答题
					// Resumes the clock and dismisses whichever of the three dialogs is showing.
					isPause=false;
					customDialog.dismiss();
					uncompleteDialog.dismiss();
					completeDialog.dismiss();
				break;
				case R.id.dnext://下次再做
					// Here reach only moves forward before the paper is saved for later.
					if (updateAnswer()!=null) {
						if (currentPosition>reach) {
							reach = currentPosition;
						}	
					}
					next();
				break;
				case R.id.nodata://重新加载
					// Hides the retry view and fetches again.
					nodata.setVisibility(View.GONE);
					load();
				break;
			}
		}
	};


	private int getVersionCode() {
		return Build.VERSION.SDK_INT;
	}
	
	@Override
	public void onBackPressed() {
		isPause=true;
		if (null == questions || questions.isEmpty()) {
			finish();
			return;
		}
		updateAnswer();
		if (answers.size() == 0) {// 无答案时
			finish();
			return;
		}
		customDialog.show();
	}
	
	/**提交答案*/
	private void submit() {
		// Needs at least one answer. Sends the paper fields, answers and examTime; a response
		// whose "result" is 1 records the score card with the elapsed seconds, opens
		// ScoreCardActivity and finishes. Any other value only closes the progress dialog and
		// leaves the user on the paper with the clock paused.
		if (answers.size() == 0) {
			Toast.makeText(QuestionActivity.this, "您还未作试题", Toast.LENGTH_LONG).show();
			return;
		}
		progressDialog = ProgressDialog.show(this, null, "正在交卷中，请稍候...", true);
		progressDialog.show();
		generateFromdata();
		NetWork.getInstance().submitExam(params_submit, new CallBackListener() {

			@Override
			public void onError(Object message, String from) {
				Toast.makeText(QuestionActivity.this, "交卷失败，请下次做题时再交卷。", Toast.LENGTH_LONG).show();
				progressDialog.dismiss();
			}

			@Override
			public void onError(Object message) {
				Toast.makeText(QuestionActivity.this, "交卷失败，请下次做题时再交卷。", Toast.LENGTH_LONG).show();
				progressDialog.dismiss();
			}

			@Override
			public void onComplete(Object result, String from) {
				try {
					if (result == null) {
						Toast.makeText(QuestionActivity.this, "交卷失败，请下次做题时再交卷。", Toast.LENGTH_LONG).show();
						progressDialog.dismiss();
						return;
					}
					// optInt gives 0 when "result" is missing, so a missing field counts as
					// failure.
					boolean re = (new JSONObject((String) result).optInt("result") == 1);
					if (re) {
						prDao.submmit(ep, number);
						Intent intent = new Intent(QuestionActivity.this, ScoreCardActivity.class);
						QuestionActivity.this.startActivity(intent);
						QuestionActivity.this.finish();
					}
				} catch (JSONException e) {
					Toast.makeText(QuestionActivity.this, "交卷失败，请下次做题时再交卷。", Toast.LENGTH_LONG).show();
				}
				progressDialog.dismiss();
			}
		});
	}
	
	/**下次再做*/
	private void next() {
		// Saves progress locally through doItNextTime with the elapsed time and reach, skipped
		// when reach is -1, then sends the same form to saveExam. The activity finishes on every
		// outcome, whether or not the server save worked.
		if (null == questions || questions.isEmpty()) {
			finish();
			return;
		}
		progressDialog = ProgressDialog.show(this, null, "正在保存试卷中，请稍候...", true);
		progressDialog.show();
		if (reach!=-1) {
			prDao.doItNextTime(ep, number,reach);
		}
		generateFromdata();
		NetWork.getInstance().saveExam(params_submit, new CallBackListener() {

			@Override
			public void onError(Object message, String from) {
				progressDialog.dismiss();
				finish();
			}

			@Override
			public void onError(Object message) {
				progressDialog.dismiss();
				finish();
			}

			@Override
			public void onComplete(Object result, String from) {
				progressDialog.dismiss();
				finish();
			}
		});
	}
	
	/**生成提交的用户答案*/
	private void generateFromdata() {
		// Fixed paper fields first, then one parameter per answers entry keyed "a"/"b"+uid, then
		// examTime in seconds.
		initFormdata();
		for (Map.Entry<String,String> map : answers.entrySet()) {
			params_submit.put(map.getKey(), map.getValue());
		}
		params_submit.put("examTime", ""+number);
		Log.e("tag", "params_submit: "+params_submit.toString());
	}
	
	/**更新实时答案*/
    private String updateAnswer() {
    	// Requires the current page to be built. An empty answer gives null and leaves any stored
    	// answer in place. A new or changed answer goes to the question, to qDao and to answers;
    	// type 2 is stored locally with spaces, e.g. "A,C," becomes "A C ", while answers keeps
    	// the comma form for the server. Callers treat a non-null result as "this page is
    	// answered".
    	String answer = getAnswer(mPagerViews.get(currentPosition));
		if (answer.equals("")) {
			answer = null;
		} else {
			Question q = questions.get(currentPosition);
			int type = q.getChoiceType();
			String key;
			if (type==2||type == 11 ||type==14) {
				key = "b" + q.getUid();// 多选题
			} else {
				key = "a" + q.getUid();
			}
			if (!answers.containsKey(key)||!answers.get(key).equals(answer)) {
				if (type==2) {
					q.setAnswerLocal(answer.replace(",", " "));
				} else {
					q.setAnswerLocal(answer);
				}
				qDao.updateAnswer(q);
				answers.put(key, answer);
			}
		}
		return answer;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with the close-screen event in onStop under the same screen name.
		Utils.pushOpenScreenEvent(this, "PHONE_DOING_TEST_SCREEN");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Utils.pushCloseScreenEvent(this, "PHONE_DOING_TEST_SCREEN");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Every page's ask button lands here. It hands the question in view to the next activity
		// through the application object, with submmitType 1.
		case R.id.btn_ask://求助老师
			MyApplication app = (MyApplication) getApplication();
			question = questions.get(currentPosition);
			app.setQuestion(question);
			Intent intent = new  Intent(this, RelativeAnswerActivity_.class);
			intent.putExtra("submmitType", 1);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Serves the prebuilt pages from the shared map instead of creating views; the count is the
	 * map size. instantiateItem attaches the stored view and returns it as the page key, so
	 * isViewFromObject compares identity; a position missing from the map returns null.
	 * destroyItem only detaches, so the view keeps its state for its next attach.
	 */
	private final class ViewPagerAdapter extends PagerAdapter {
		private Map<Integer, View> views;

		public void setViews(Map<Integer, View> views) {
			this.views = views;
		}

		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		public void finishUpdate(View container) {
		}

		public int getCount() {
			return views.size();
		}

		public Object instantiateItem(View container, int position) {
			Object obj = null;
			if (!views.containsKey(position)) {
				obj = null;
			} else {
				((ViewPager) container).addView(views.get(position));
				obj = views.get(position);
			}
			return obj;
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		public void restoreState(Parcelable parcelable, ClassLoader classloader) {
		}

		/**
		 * No pager state is saved, and restoreState ignores whatever it is given.
		 */
		public Parcelable saveState() {
			return null;
		}

		public void startUpdate(View container) {

		}
	}
}
