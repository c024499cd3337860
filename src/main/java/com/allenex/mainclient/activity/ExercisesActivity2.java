/*
 * Shows one daily practice question per subject and date, lets the user answer it and reveal the
 * answer, and steps to the previous or next day. Startup reads the subject and date from the
 * intent or a shared global map. It then fetches the question over the network through load and
 * commitInit, or reads it from the local database. Every path ends in initData, which reconciles
 * the network copy with the stored one, picks the widgets for the question type and restores any
 * saved answer. updateLoaclAnswer writes the chosen options back as a local answer string before
 * the date changes, the calendar opens or the screen closes.
 */
package com.allenex.mainclient.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.allenex.mainclient.dao.ExcerciseDao;
import com.allenex.mainclient.domain.Excercise;
import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.download.DownloadException;
import com.allenex.mainclient.network.CallBackListener;
import com.allenex.mainclient.network.NetWork;
import com.allenex.mainclient.phone.BaseActivity2;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.service.ExamDownloadService;
import com.allenex.mainclient.tagmanager.Utils;
import com.allenex.mainclient.util.ActivityTaskManager;
import com.allenex.mainclient.util.ClickUtil;
import com.allenex.mainclient.util.NetWorkUtil;
import com.allenex.mainclient.util.StringUtils;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.apache.log.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HandlerLeak is suppressed for the anonymous Handler field below, which keeps a reference to this
 * activity while its delayed message is pending.
 */
@SuppressLint({"SimpleDateFormat", "HandlerLeak"})
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ExercisesActivity2 extends BaseActivity2 {

	private LinearLayout ll_calendar;
	private ImageView img_nodata;
	private TextView tv_nodata;
	private TextView subject;
	private TextView date;
	private RelativeLayout rlprevious;
	private RelativeLayout rlanswer;
	private RelativeLayout rlnext;
	private RelativeLayout answernote;
	private TextView answer;
	private TextView realanswer;
	private TextView knowledge;
	private RelativeLayout nodata;
	private ScrollView content;
	private LinearLayout mradio;
	private LinearLayout mradio2;
	private RadioGroup mradio3;
	private CheckBox cb_more_e;
	private CheckBox cb_more_f;
	private RadioGroup singleradio;
	private RadioGroup tworadio;
	private LinearLayout ll_add_web;
	private LinearLayout ll_add_answer;
	private TextView tv_questionType;
	private RadioButton rb_a2;
	private RadioButton rb_b2;
	private RadioButton rb_a;
	private RadioButton rb_b;
	private RadioButton rb_c;
	private RadioButton rb_d;
	private CheckBox cb_a;
	private CheckBox cb_b;
	private CheckBox cb_c;
	private CheckBox cb_d;
	private RadioButton rb_more_e;
	private RadioButton rb_more_f;
	// Used together with encoding for both WebViews built in initData.
	private String mimeType = "text/html";
	private String encoding = "utf-8";
	private String select_date;
	private RequestParams params;
	private ExcerciseDao excerciseDao;
	private Excercise excercise;
	// One day in milliseconds (86,400,000). load only looks at its sign, so any positive or
	// negative value moves exactly one calendar day.
	private static final int DAY = 24 * 60 * 60 * 1000;
	private String from;
	// Same pattern as getLongTime, so a date parsed there and formatted here round-trips without
	// loss.
	private SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd");
	private ProgressDialog progressDialog;
	// Starts as the subject JSON from the intent or the global map, and is later replaced by the
	// server's question object in commitInit.
	private JSONObject data;
	// Scroll target shared by showAnwser, hidnAnwser and the mScrollView runnable.
	private int y = 0;
	private String name;
	// Defaults to 0 when the intent has no "id" extra.
	private int subjectId;
	
	@Override
	public void setContentLayout() {
		this.setContentView(R.layout.exercise);
	}

	@Override
	public void dealLogicBeforeInitView() {
		// Registered under the class name, so a later instance replaces this entry.
		ActivityTaskManager.getInstance().putActivity(ExercisesActivity2.class.getName(), this);
		excerciseDao = new ExcerciseDao(this);
	}

	@Override
	public void initView() {
		findViewById(R.id.btnNavBack).setOnClickListener(this);
		ll_calendar = (LinearLayout) findViewById(R.id.ll_calendar);
		ll_calendar.setVisibility(View.VISIBLE);
		ll_calendar.setOnClickListener(this);
		tv_questionType = (TextView) findViewById(R.id.tv_questionType);
		subject = (TextView) findViewById(R.id.subject);
		date = (TextView) findViewById(R.id.date);
		rlprevious = (RelativeLayout) findViewById(R.id.rlprevious);
		rlprevious.setOnClickListener(this);
		rlanswer = (RelativeLayout) findViewById(R.id.rlanswer);
		rlanswer.setOnClickListener(this);
		rlnext = (RelativeLayout) findViewById(R.id.rlnext);
		rlnext.setOnClickListener(this);
		answernote = (RelativeLayout) findViewById(R.id.answernote);
		answer = (TextView) findViewById(R.id.answer);
		realanswer = (TextView) findViewById(R.id.realanswer);
		knowledge = (TextView) findViewById(R.id.knowledge);
		nodata = (RelativeLayout) findViewById(R.id.nodata);
		tv_nodata = (TextView)findViewById(R.id.tv_nodata);
		img_nodata = (ImageView)findViewById(R.id.img_nodata);
		content = (ScrollView) findViewById(R.id.content);
		singleradio = (RadioGroup) findViewById(R.id.singleradio);
		mradio = (LinearLayout) findViewById(R.id.mradio);
		mradio2 = (LinearLayout) findViewById(R.id.mradio2);
		mradio3 = (RadioGroup) findViewById(R.id.mradio3);
		cb_more_e = (CheckBox) findViewById(R.id.cb_more_e);
		cb_more_f = (CheckBox) findViewById(R.id.cb_more_f);
		tworadio = (RadioGroup) findViewById(R.id.tworadio);
		rb_a2 = (RadioButton) findViewById(R.id.rb_a2);
		rb_b2 = (RadioButton) findViewById(R.id.rb_b2);
		rb_a = (RadioButton) findViewById(R.id.rb_a);
		rb_b = (RadioButton) findViewById(R.id.rb_b);
		rb_c = (RadioButton) findViewById(R.id.rb_c);
		rb_d = (RadioButton) findViewById(R.id.rb_d);
		cb_a = (CheckBox) findViewById(R.id.cb_a);
		cb_b = (CheckBox) findViewById(R.id.cb_b);
		cb_c = (CheckBox) findViewById(R.id.cb_c);
		cb_d = (CheckBox) findViewById(R.id.cb_d);
		rb_more_e = (RadioButton) findViewById(R.id.rb_more_e);
		rb_more_f = (RadioButton) findViewById(R.id.rb_more_f);
		ll_add_web = (LinearLayout) findViewById(R.id.ll_add_web);
		ll_add_answer = (LinearLayout) findViewById(R.id.ll_add_answer);
	}

	@Override
	public void dealLogicAfterInitView() {
		// Created once; subjectId is fixed here, while "date" is overwritten by every call to
		// load.
		params = new RequestParams();
		from=getIntent().getStringExtra("from");
		subjectId = getIntent().getIntExtra("id", 0);
		params.put("subjectId", subjectId + "");
		select_date = getIntent().getStringExtra("select_date");
		String content=getIntent().getStringExtra("data");
		try {
			if(content != null){
				data = new JSONObject(content);
			}else{
				// Without a JSON extra, the subject data comes from the global map keyed by
				// subjectId.
				data=(JSONObject) GlobalModel.getInstance().getExerciseMap().get(subjectId);
			}
			if(data!=null){
				name=data.getString("name");
				subject.setText(name);
				// A date picked in MoreExerciseActivity is kept; any other caller gets the date
				// carried in the subject data.
				if (!MoreExerciseActivity.class.getName().equals(from)) {
					select_date=data.getString("date");
				}
				// With no JSON extra, load(0) fetches the same date without shifting it. With one,
				// initData runs with excercise still null, so the question is read from the
				// database.
				if(content==null){
					load(0);
				}else
					initData();
			}
		} catch (JSONException e) {
			// On a JSON error nothing is displayed and no load starts.
			e.printStackTrace();
		}
	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.btnNavBack:  
			updateLoaclAnswer();
			finish();
			break;
		case R.id.nodata:
			load(0);
			break;
		case R.id.ll_calendar:
			// The answer is saved before the calendar opens with the current subject and date.
			updateLoaclAnswer();
			Intent intent=new Intent(this, MoreExerciseActivity.class);
			intent.putExtra("id", subjectId);
			intent.putExtra("select_date", select_date);
			startActivity(intent);
			break;
		//前一天
		case R.id.rlprevious:
			//防止用户在极短时间内多次操作
			if(!ClickUtil.isFastDoubleClick()){
				// Clearing from stops initData's no-network toast, which needs from to equal
				// MoreExerciseActivity. The answer must be saved before load, because load moves
				// select_date and clears excercise; saving afterwards would hit the new day's
				// record.
				from="";
				setClickEnable(true);
				updateLoaclAnswer();
				load(-DAY);
			}
			break;
		//显示答案
		case R.id.rlanswer:
			// Toggles on the panel's visibility, so the same button both reveals and hides the
			// answer.
			if (answernote.getVisibility()!= View.VISIBLE) {
				showAnwser();
				
			} else {
				hidnAnwser();
			}
			break;
		//后一天
		case R.id.rlnext:
			//防止用户在极短时间内多次操作
			if(!ClickUtil.isFastDoubleClick()){
				from="";
				setClickEnable(true);
				updateLoaclAnswer();
				load(DAY);
			}
			break;
		}
	}

	// excercise null means no network copy, so the stored record for select_date is used. A
	// network copy is replaced by the stored one when offline, inserted if new, or merged with the
	// saved local answer if it already exists.
	private void initData() {
		
	    
		if(excercise==null){
			excercise=excerciseDao.getExcercise(select_date, subjectId);
			
		}else{
			if(!NetWorkUtil.isNetworkConnected(getApplicationContext())){
				excercise=excerciseDao.getExcercise(select_date, subjectId);
			}else{
				try {
					// The network is checked again here even though load already branched on it,
					// because the request may have completed after the connection dropped.
					if(!excerciseDao.exist(select_date, subjectId)){
						HashMap<String,String> hashMap=new HashMap<String,String>();
						// The map starts empty; a non-empty map afterwards is passed on to the
						// download service.
						excercise=excerciseDao.getNewHtmlExcercise(excercise,hashMap);
						if(!hashMap.isEmpty()){
							ExamDownloadService.getInstance().downloadFile(hashMap);
						}
						//只保存单项选择(1)、多项选择(2)、判断(3)、不定向选择(11)类型的试题
						int chioceType=excercise.getChoiceType();
		    			// Other types are never inserted, so updateLoaclAnswer finds no record for
		    			// them and their answers are not kept.
		    			if(chioceType ==1||chioceType==2||chioceType==3||chioceType==11){
		    				excerciseDao.insert(excercise);
		    			}
					}else{
						// Keeps the user's stored answer and refreshes the rest of the row from
						// the network copy.
						Excercise excercise2 = excerciseDao.getExcercise(select_date, subjectId);
						excercise.setAnswerloacal(excercise2.getAnswerloacal());
						excerciseDao.update(excercise);
					}
				} catch (DownloadException e) {
					// If this fires, the remaining steps of the branch are skipped and the network
					// copy is still displayed.
					e.printStackTrace();
				}
				
			}
		}
		
		
		// Clears ticks left by the previous question before the new one's saved answer is
		// restored.
		initCheckState();
		date.setText(select_date);
		//给显示答案TextView赋值
		answernote.setVisibility(View.INVISIBLE);
		answer.setText("显示答案");
		if(excercise==null){
			((ImageView)this.findViewById(R.id.img_nodata)).setBackgroundResource(R.drawable.answeringquestion_middle_sigh_2);
			tv_nodata.setText("今天没有试题，请进行其他日期练习");
			// The no-data view is shown here but made non-clickable.
			nodata.setEnabled(false);
			// The toast appears only when offline, with no stored record, after arriving from the
			// calendar screen.
			if(!NetWorkUtil.isNetworkConnected(getApplicationContext())&&!excerciseDao.exist(select_date, subjectId)&&MoreExerciseActivity.class.getName().equals(from)){
				showToast("无网络连接");
			}
			nodata.setVisibility(View.VISIBLE);
			content.setVisibility(View.GONE);
		} else {
			int type = excercise.getChoiceType();
			// Type codes: 1 single choice, 2 multiple choice, 11 indeterminate choice, 3
			// true/false.
			if(type == 1){
				singleradio.setVisibility(View.VISIBLE);
				tworadio.setVisibility(View.GONE);
				mradio.setVisibility(View.GONE);
				tv_questionType.setVisibility(View.VISIBLE);
				tv_questionType.setText("单项选择题");
				rlanswer.setEnabled(true);
			}else if(type==2){
				singleradio.setVisibility(View.GONE);
				tworadio.setVisibility(View.GONE);
				mradio.setVisibility(View.VISIBLE);
				tv_questionType.setVisibility(View.VISIBLE);
				tv_questionType.setText("多项选择题");
				rlanswer.setEnabled(true);
				judgeOptionNum();
			}else if(type==11){
				singleradio.setVisibility(View.GONE);
				tworadio.setVisibility(View.GONE);
				mradio.setVisibility(View.VISIBLE);
				tv_questionType.setVisibility(View.VISIBLE);
				tv_questionType.setText("不定向选择题");
				rlanswer.setEnabled(true);
				judgeOptionNum2();
			}else if (type==3){
				singleradio.setVisibility(View.GONE);
				tworadio.setVisibility(View.VISIBLE);
				mradio.setVisibility(View.GONE);
				tv_questionType.setVisibility(View.VISIBLE);
				tv_questionType.setText("判断题");
				rlanswer.setEnabled(true);
			}else{
				singleradio.setVisibility(View.GONE);
				tworadio.setVisibility(View.GONE);
				mradio.setVisibility(View.GONE);
				rlanswer.setEnabled(false);
				tv_questionType.setVisibility(View.GONE);
				nodata.setVisibility(View.VISIBLE);
				content.setVisibility(View.GONE);
				this.findViewById(R.id.img_nodata).setBackgroundResource(R.drawable.answeringquestion_middle_sigh_2);
				tv_nodata.setText("今天没有试题，请进行其他日期练习");
				if(!NetWorkUtil.isNetworkConnected(getApplicationContext())&&!excerciseDao.exist(select_date, subjectId)&&from.equals(MoreExerciseActivity.class.getName())){
					showToast("无网络连接");
				}
				return;
			}
			nodata.setVisibility(View.GONE);
			content.setVisibility(View.VISIBLE);
			// The old WebView is removed first; otherwise each new question would stack under the
			// last.
			ll_add_web.removeAllViews();
			String content = excercise.getBigSubject();
			WebView web = new WebView(this);
			web.loadDataWithBaseURL("",content ,mimeType,encoding, "");
			ll_add_web.addView(web);
			//给答案TextView赋值
			if(type == 3){
				// For true/false, a real answer of "1" is shown as 对 (true), and any other value
				// as 错 (false).
				if("1".equals(excercise.getRealAnswer())){
					realanswer.setText(Html.fromHtml("<font color='#000000' style='font-size:14px;'>正确答案："+"</font>"
							+ "<font color='#d54636' style='font-size:14px;'>"+"对"+"</font>"));
				}else{
					realanswer.setText(Html.fromHtml("<font color='#000000' style='font-size:14px;'>正确答案："+"</font>"
							+ "<font color='#d54636' style='font-size:14px;'>"+"错"+"</font>"));
				}
			}else{
				realanswer.setText(Html.fromHtml("<font color='#000000'" + "style='font-size:14px;'>正确答案："+"</font>"
						+ "<font color='#d54636' style='font-size:14px;'>"	+ excercise.getRealAnswer()+ "</font>"));
			}
			
			WebView web_answer=new WebView(this);
			web_answer.loadDataWithBaseURL("", "<font color='#000000' style='font-size:14px;'>"+"答案解析："+"</font>"+"<font color='#3f3f3f' style='font-size:14px;'>"+excercise.getQuizAnalyze()+"</font>",mimeType,encoding, "");
			// Cleared just before the new analysis view is added, for the same stacking reason as
			// the question view.
			ll_add_answer.removeAllViews();
			ll_add_answer.addView(web_answer);
			String tag = excercise.getTag();
			// An empty or null tag shows 无 (none).
			if (tag != null && !"".equals(tag))
				knowledge.setText(Html.fromHtml("<font color='#000000'" + " style='font-size:14px;'>知识点："+"</font>"+ "<font color='#808080'"+ " style='font-size:14px;'>"+ excercise.getTag() + "</font>"));
			else
				knowledge.setText(Html.fromHtml("<font color='#000000'"+ " style='font-size:14px;'>知识点："+"</font>"
						+ "<font color='#808080' style='font-size:14px;'>"+"无"+ "</font>"));
			String answerLocal = excercise.getAnswerloacal();
			// 给选项赋初始值
			if (!StringUtils.isEmpty(answerLocal)) {
				setClickEnable(false);
				answernote.setVisibility(View.VISIBLE);
				answer.setText("隐藏答案");
				if (type == 1 || type==11) {
					if (answerLocal.indexOf("A") != -1) {
						rb_a.setChecked(true);
					}
					if (answerLocal.indexOf("B") != -1) {
						rb_b.setChecked(true);
					}
					if (answerLocal.indexOf("C") != -1) {
						rb_c.setChecked(true);
					}
					if (answerLocal.indexOf("D") != -1) {
						rb_d.setChecked(true);
					}
					if (answerLocal.indexOf("E") != -1) {
						rb_more_e.setChecked(true);
					}
					if (answerLocal.indexOf("F") != -1) {
						rb_more_f.setChecked(true);
					}
				} else if (type == 2) {
					if (answerLocal.indexOf("A") != -1) {
						cb_a.setChecked(true);
					}
					if (answerLocal.indexOf("B") != -1) {
						cb_b.setChecked(true);
					}
					if (answerLocal.indexOf("C") != -1) {
						cb_c.setChecked(true);
					}
					if (answerLocal.indexOf("D") != -1) {
						cb_d.setChecked(true);
					}
					if (answerLocal.indexOf("E") != -1) {
						cb_more_e.setChecked(true);
					}
					if (answerLocal.indexOf("F") != -1) {
						cb_more_f.setChecked(true);
					}
				}else if(type==3){
					// "1" is checked first, so a string holding both "1" and "2" selects only the
					// first button.
					if (answerLocal.indexOf("1") != -1){
						rb_a2.setChecked(true);
					}else if (answerLocal.indexOf("2") != -1){
						rb_b2.setChecked(true);
					}
				}
			} else {
				// An unanswered question starts unlocked with the answer hidden.
				setClickEnable(true);
				answernote.setVisibility(View.INVISIBLE);
				answer.setText("显示答案");
			}
		}
	}
	
	// attachOptionNum 0 hides the extra E/F checkbox row, 1 shows E only (F stays INVISIBLE and
	// keeps its space), 2 shows both. Any other value leaves the row as it was.
	private void judgeOptionNum(){
		int num=excercise.getAttachOptionNum();
		if(num==0){
			mradio2.setVisibility(View.GONE);
		}else if(num==1){
			mradio2.setVisibility(View.VISIBLE);
			cb_more_e.setVisibility(View.VISIBLE);
			cb_more_f.setVisibility(View.INVISIBLE);
		}else if(num==2){
			mradio2.setVisibility(View.VISIBLE);
			cb_more_e.setVisibility(View.VISIBLE);
			cb_more_f.setVisibility(View.VISIBLE);
		}
	}
	// Same rule as judgeOptionNum, applied to the E/F radio buttons used by type 11.
	private void judgeOptionNum2(){
		int num=excercise.getAttachOptionNum();
		if(num==0){
			mradio3.setVisibility(View.GONE);
		}else if(num==1){
			mradio3.setVisibility(View.VISIBLE);
			rb_more_e.setVisibility(View.VISIBLE);
			rb_more_f.setVisibility(View.INVISIBLE);
		}else if(num==2){
			mradio3.setVisibility(View.VISIBLE);
			rb_more_e.setVisibility(View.VISIBLE);
			rb_more_f.setVisibility(View.VISIBLE);
		}
	}
	
	// Moves select_date by one calendar day in the direction of day's sign, or keeps it for 0.
	// Offline, initData reads that date from the database. Online, the request's success reaches
	// commitInit through the handler and its failure goes straight to initData.
	private void load(int day) {
		// Reset so that any failure path reaches initData with no network copy and falls back to
		// the database.
		excercise=null;
		long time = 0;
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(getLongTime(select_date));
		if (day > 0) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		} else if (day < 0) {
			calendar.add(Calendar.DAY_OF_MONTH, -1);
		}
		time = calendar.getTimeInMillis();
		// For example, local midnight moved back one calendar day formats to the previous day's
		// yyyy-MM-dd.
		select_date = FORMAT.format(new Date(time));
		params.put("date", select_date);
			if(!NetWorkUtil.isNetworkConnected(ExercisesActivity2.this)){
				excercise=null;
				initData();
			}else{
					// The dialog is created once and reused for later loads.
					if(progressDialog==null){
						progressDialog = ProgressDialog.show(ExercisesActivity2.this, null, "正在加载中，请稍候...", true);
					}
					progressDialog.show();
					NetWork.getInstance().getExcercise(params, new CallBackListener() {
						
						@Override
						public void onError(Object paramObject,String methodName) {
							// Request failures fall back to the stored record for the new date.
							excercise=null;
							initData();
							progressDialog.dismiss();
						}
						
						@Override
						public void onError(Object paramObject) {
							excercise=null;
							initData();
							progressDialog.dismiss();
						}
						
						@Override
						public void onComplete(Object paramObject,String methodName) {
							// The raw response goes to the handler as code 11 instead of being
							// parsed here.
							Message msg=Message.obtain();
							msg.obj=paramObject;
							msg.what=11;
							handler.sendMessage(msg);
						}
					});
				}
		}

	// Holds the server response between handler messages 11 and 12.
	private Object o;
	// Code 11 stores the response and schedules code 12 one second later. Code 12 dismisses the
	// dialog and parses the response; load always creates the dialog before the request, so the
	// null check passes after a load.
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 11:
				o=msg.obj;
				handler.sendEmptyMessageDelayed(12, 1000);
				break;
			case 12:
				if(progressDialog!=null){
					progressDialog.dismiss();
					commitInit(o);
				}
				break;

			default:
				break;
			}
		};
	};
	// Expects a JSON string with "result" and a "data" array. When result is 1, the first element
	// becomes a new Excercise; a null or missing element leaves excercise null, so initData falls
	// back to the database. Any other result does nothing, and a JSON error also falls back to the
	// database.
	public void commitInit(Object paramObject) {
		JSONObject jo;
		try {
			jo = new JSONObject((String) paramObject);
			int result=jo.getInt("result");
			if(result == 1){
				data=null;
				// For org.json, isNull is also true for an empty array, because index 0 is then
				// out of range.
				if(!jo.getJSONArray("data").isNull(0)){
					data=jo.getJSONArray("data").getJSONObject(0);
				}
				if(data!=null){
					excercise=new Excercise();
					excercise.setAttachOptionNum(data.getInt("attachOptionNum"));
					excercise.setBigSubject(data.getString("bigSubject"));
					excercise.setChoiceType(data.getInt("choiceType"));
					excercise.setDate(select_date);
					excercise.setQuizAnalyze(data.getString("quizAnalyze"));
					excercise.setRealAnswer(data.getString("realAnswer"));
					// "tag" is optional; when it is absent the tag stays unset and initData shows
					// 无.
					if(data.has("tag")){
						excercise.setTag(data.getString("tag"));
					}
					// Subject and date come from the activity, not the response, so the row
					// matches the DAO lookup keys.
					excercise.setSubjectid(subjectId);
					excercise.setExcerciseid(data.getInt("id"));
					initData();
				} else {
					initData();
				}
			}
		} catch (JSONException e) {
			excercise=null;
			initData();
		}

	}

	// Unchecks the radio groups and every checkbox, including the true/false buttons by name.
	public void initCheckState() {
		singleradio.clearCheck();
		mradio3.clearCheck();
		tworadio.clearCheck();
		rb_a2.setChecked(false);
		rb_b2.setChecked(false);
		cb_a.setChecked(false);
		cb_b.setChecked(false);
		cb_c.setChecked(false);
		cb_d.setChecked(false);
		cb_more_e.setChecked(false);
		cb_more_f.setChecked(false);
	}

	// Returns the epoch milliseconds of local midnight on the given yyyy-MM-dd date.
	private long getLongTime(String date) {
		Date d = null;
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			d = formatter.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return d.getTime();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/*
	 * 当点击“显示答案”按钮的时候，一开始是不可以点击的，只有点击“隐藏答案”按钮之后，才可以对“答案选项”进行操作
	 */
	public void showAnwser(){
		// Options are locked while the answer is visible, so the shown answer cannot be copied
		// into a selection.
		setClickEnable(false);
		answernote.setVisibility(View.VISIBLE);
		answer.setText("隐藏答案");
		Logger.e("VersionName: "+getVersionName());
		// getY needs API 11. The scroll is posted so it runs after the panel has become visible.
		if (getVersionName()>=11) {
			y = (int) answernote.getY();
			handler.post(mScrollView);
		}
	}

	private int getVersionName()  {
		return android.os.Build.VERSION.SDK_INT ;
	}
	// Toggles every option widget of all question types at once, whichever group is currently
	// visible.
	public void setClickEnable(boolean clickEnable){
		rb_a.setClickable(clickEnable);
		rb_b.setClickable(clickEnable);
		rb_c.setClickable(clickEnable);
		rb_d.setClickable(clickEnable);
		rb_a2.setClickable(clickEnable);
		rb_b2.setClickable(clickEnable);
		cb_a.setClickable(clickEnable);
		cb_b.setClickable(clickEnable);
		cb_c.setClickable(clickEnable);
		cb_d.setClickable(clickEnable);
		cb_more_e.setClickable(clickEnable);
		cb_more_f.setClickable(clickEnable);
		rb_more_e.setClickable(clickEnable);
		rb_more_f.setClickable(clickEnable);
	}
	public void hidnAnwser(){
		setClickEnable(true);
		answernote.setVisibility(View.INVISIBLE);
		answer.setText("显示答案");
		// Scrolls back to the top when the answer is hidden.
		y = 0;
		handler.post(mScrollView);
	
	}
	private Runnable mScrollView = new Runnable() {
	@Override
	public void run () {

		// Reads y when it runs, so the value set just before posting decides the target.
		content.scrollTo(0, y);
		}
	};
	
	@Override
	public void onBackPressed() {
		// Back saves the answer the same way as the navigation back button.
		updateLoaclAnswer();
		finish();
	}
	/*
	 * 把当前选中的选项保存为本地答案
	 */
	public void updateLoaclAnswer() {
		// The string starts empty, so an unanswered question stores "" and initData treats it as
		// unanswered next time.
		String str="";
		if(excercise!=null){
			// Single-answer types: later letters overwrite earlier ones, so at most one letter is
			// stored.
			if(excercise.getChoiceType()==1 ||excercise.getChoiceType()==11){
				if (rb_a.isChecked()) {
					str="A";
				}
				if (rb_b.isChecked()) {
					str="B";
				}
				if (rb_c.isChecked()) {
					str="C";
				}
				if (rb_d.isChecked()) {
					str="D";
				}
				if (rb_more_e.isChecked()) {
					str="E";
				}
				if (rb_more_f.isChecked()) {
					str="F";
				}
			}else if(excercise.getChoiceType()==2){
				if (cb_a.isChecked()) {
					str=str+"A,";
				}
				if (cb_b.isChecked()) {
					str=str+"B,";
				}
				if (cb_c.isChecked()) {
					str=str+"C,";
				}
				if (cb_d.isChecked()) {
					str=str+"D,";
				}
				if (cb_more_e.isChecked()) {
					str=str+"E,";
				}
				if (cb_more_f.isChecked()) {
					str=str+"F";
				}
			}else if(excercise.getChoiceType()==3){
				if (rb_a2.isChecked()) {
					str="1";
				}
				if (rb_b2.isChecked()) {
					str="2";
				}
			}
			// The answer is written only when a stored record exists for the current date and
			// subject; otherwise it is dropped.
			Excercise excercise_temp=excerciseDao.getExcercise(select_date, subjectId);
			if(excercise_temp!=null){
				excercise_temp.setAnswerloacal(str);
				excerciseDao.update(excercise_temp);
			}
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Open and close events use the same screen name, pairing each onStart with its onStop.
		Utils.pushOpenScreenEvent(this, "PHONE_EVERYDAY_EXERCISE_SCREEN");
	}
	@Override
	protected void onStop() {
		super.onStop();
		Utils.pushCloseScreenEvent(this, "PHONE_EVERYDAY_EXERCISE_SCREEN");
	}
}
