/*
 * Steps through the saved questions of the current subject one at a time. Each question body and
 * its analysis are rendered in fresh WebViews, alongside the correct answer, knowledge tag,
 * position counter and a collapsible answer panel. The list is loaded in dealLogicAfterInitView,
 * and currentPosition is the one index that the next/previous buttons, initDate, changeState and
 * doCancelCollect all read and move. Unchecking the collect box deletes the current question from
 * storage and from the list, then redraws a neighbour or the empty state.
 */
package com.allenex.mainclient.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.allenex.mainclient.dao.SavedPaperDao;
import com.allenex.mainclient.domain.Question;
import com.allenex.mainclient.domain.Subject;
import com.allenex.mainclient.phone.BaseActivity2;
import com.allenex.mainclient.phone.MyApplication;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.tagmanager.Utils;

import java.util.List;

public class CollectQuestionDetailActivity extends BaseActivity2 implements CompoundButton.OnCheckedChangeListener {

	private TextView tv_next;
	private TextView tv_previous;
	private RelativeLayout rl_answernote;
	private TextView tv_show_answer;
	private TextView tv_realanswer;
	private TextView tv_youranswer;
	private ScrollView scroll_collects;
	private LinearLayout ll_add_web;
	private LinearLayout ll_add_answer;
	private TextView tv_knowledge;
	private TextView tv_current_num;
	private TextView tv_questionType;
	private String from;
	private MyApplication application;
	private List<Question> questions;
	/**
	 * Index into questions, kept within 0..size-1 by the navigation and delete code.
	 */
	private int currentPosition = 0;
	private SavedPaperDao savedPaperDao;
	private CheckBox cb_collect;
	private Subject subject;
	
	private static final String mimeType = "text/html";
	private static final String encoding = "utf-8";
	
	
	/**
	 * Reads y when it runs rather than when it is created, so showAnswer must set y before posting
	 * it.
	 */
	private Runnable mScrollView = new Runnable() {
		@Override
		public void run() {
			scroll_collects.scrollTo(0, y);
			Log.e("tag", "y: " + y);
		}
	};
	
	private int y = 0;
	
	/**
	 * Used only to post mScrollView.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
		}
	};

	@Override
	public void setContentLayout() {
		setContentView(R.layout.collect_question_detail);
	}

	@Override
	public void dealLogicBeforeInitView() {
		from = getIntent().getStringExtra("from");
		savedPaperDao = new SavedPaperDao(CollectQuestionDetailActivity.this);
		application = (MyApplication) getApplicationContext();
		subject = application.getSubjectFromRefresh();
	}

	@Override
	public void initView() {
		scroll_collects = (ScrollView) findViewById(R.id.scroll_collects);
		findViewById(R.id.btnNavBack).setOnClickListener(this);
		findViewById(R.id.rl_next).setOnClickListener(this);
		findViewById(R.id.rl_answer).setOnClickListener(this);
		findViewById(R.id.rl_previous).setOnClickListener(this);
		
		rl_answernote = (RelativeLayout) findViewById(R.id.rl_answernote);
		tv_questionType = (TextView) findViewById(R.id.tv_questionType);
		tv_show_answer = (TextView) findViewById(R.id.tv_show_answer);
		tv_previous = (TextView) findViewById(R.id.tv_previous);
		tv_next = (TextView) findViewById(R.id.tv_next);
		tv_realanswer = (TextView) findViewById(R.id.tv_realanswer);
		tv_knowledge = (TextView) findViewById(R.id.tv_knowledge);
		tv_current_num = (TextView) findViewById(R.id.tv_current_num);
		tv_youranswer = (TextView) findViewById(R.id.tv_youranswer);
		
		ll_add_web = (LinearLayout) findViewById(R.id.ll_add_web);
		ll_add_answer = (LinearLayout) findViewById(R.id.ll_add_answer);
		
		cb_collect = (CheckBox) findViewById(R.id.cb_collect);
		cb_collect.setChecked(true);
		cb_collect.setOnCheckedChangeListener(this);
	}

	@Override
	public void dealLogicAfterInitView() {
		getQuestions();
	}
	
	/**
	 * With no subject the empty state is shown and questions stays null, which the navigation
	 * buttons check before moving.
	 */
	private void getQuestions(){
		if( subject != null){
			questions = savedPaperDao.getSavedQUestions(subject);
			initDate();
		}else{
			noDate();
		}
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.btnNavBack:
			finish();
			break;
		case R.id.rl_next:
			if(questions == null || currentPosition == questions.size() - 1){
				return;
			}
			if(currentPosition < questions.size() - 1){
				currentPosition = currentPosition + 1;
			}
			initDate();
			break;
		case R.id.rl_answer:
			// GONE and INVISIBLE both count as hidden: initDate leaves the panel INVISIBLE, while
			// hidnAnswer makes it GONE.
			if(rl_answernote.getVisibility() == View.GONE || rl_answernote.getVisibility() == View.INVISIBLE){
				showAnswer();
			}else{
				hidnAnswer();
			}
			break;
		case R.id.rl_previous:
			if(questions == null || currentPosition == 0){
				return;
			}
			if(currentPosition > 0){
				currentPosition = currentPosition - 1;
			}
			initDate();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Redraws the page for currentPosition, or shows the empty state when there is no list, no
	 * questions, or a null entry at that index.
	 */
	private void initDate(){
		if(questions == null ||questions.isEmpty() || questions.get(currentPosition) == null){
			noDate();
			return;
		}
		String typeStr = "";
		// Maps the numeric choice type to a label; any value without a case here, such as 12,
		// leaves the label empty.
		switch (questions.get(currentPosition).getChoiceType()) {
		case 1:
			typeStr = "单选";
			break;
		case 3:
			typeStr = "判断";
			break;
		case 2:
			typeStr = "多选";
			break;
		case 7:
			typeStr = "其它";
			break;
		case 10:
			typeStr = "操作题";
			break;
		case 9:
			typeStr = "案例分析";
			break;
		case 8:
			typeStr = "计算分析";
			break;
		case 11:
			typeStr = "不定项选择题";
			break;
		case 6:
			typeStr = "综合";
			break;
		case 5:
			typeStr = "计算";
			break;
		case 4:
			typeStr = "简答";
			break;
		case 13:
			typeStr = "计算题";
			break;
		case 14:
			typeStr = "综合分析题";
			break;
		}
		changeState();
		hidnAnswer();
		// Overrides the GONE just set by hidnAnswer, so a new question starts with the panel
		// hidden but still taking up its layout space.
		rl_answernote.setVisibility(View.INVISIBLE);
		scroll_collects.scrollTo(0, 0);
		ll_add_web.removeAllViews();
		tv_questionType.setText(typeStr);
		WebView subjectWeb = new WebView(this);
		subjectWeb.loadDataWithBaseURL("", questions.get(currentPosition).getBigSubject(), mimeType, encoding, "");
		ll_add_web.addView(subjectWeb);
		
		// choice type 3 is a true/false question: "1" means true, "2" means false
		if(questions.get(currentPosition).getChoiceType() == 3){
			// The stored answer has each ", " turned into a space before comparing with "1" or
			// "2"; any other value leaves tv_realanswer as it was.
			if("1".equals(questions.get(currentPosition).getRealAnswer().replace(", ", " "))){
				tv_realanswer.setText(Html.fromHtml("<font color='#787878'>正确答案：</font><font color='#d54636'>对</font>"));
			}else if("2".equals(questions.get(currentPosition).getRealAnswer().replace(", ", " "))){
				tv_realanswer.setText(Html.fromHtml("<font color='#787878'>正确答案：</font><font color='#d54636'>错</font>"));
			}
		}else{
			// For other types the answer is shown with each ", " turned into a space, so "A, C" is
			// shown as "A C".
			tv_realanswer.setText(Html.fromHtml("<font color='#787878'>正确答案：</font><font color='#d54636'>" + questions.get(currentPosition).getRealAnswer().replace(", ", " ") + "</font>"));
		}
		WebView web = new WebView(this);
		web.loadDataWithBaseURL("","<font color='#787878' style='font-size:14px;'>" + questions.get(currentPosition).getQuizAnalyze() + "</font>", mimeType, encoding, "");
		ll_add_answer.removeAllViews();
		ll_add_answer.addView(web);
		
		
		String tag = questions.get(currentPosition).getTag();
		// A null, empty or literal "null" tag shows a placeholder instead of the tag text.
		if(tag == null || "".equals(tag) || "null".equals(tag.trim())){
			tv_knowledge.setText(Html.fromHtml("<font color='#808080'>知识点：</font><font color='#808080'>无</font>"));
		}else{
			tv_knowledge.setText(Html.fromHtml("<font color='#808080'>知识点：</font><font color='#808080'>" + tag + "</font>"));
		}
		haveDate();
	}
	
	/**
	 * Greys out each direction that can't move: both buttons when the list has 0 or 1 items,
	 * previous at index 0, and next at the last index. The counter shows position+1 over size, so
	 * index 1 of 5 reads (2/5). With a null list the counter is left untouched.
	 */
	private void changeState(){
		if(questions == null){
			tv_next.setTextColor(getResources().getColor(R.color.font_grey));
			tv_previous.setTextColor(getResources().getColor(R.color.font_grey));
		}else{
			if(questions.size() <= 1){
				tv_next.setTextColor(getResources().getColor(R.color.font_grey));
				tv_previous.setTextColor(getResources().getColor(R.color.font_grey));
			}else{
				if(currentPosition == 0){
					tv_previous.setTextColor(getResources().getColor(R.color.font_grey));
					tv_next.setTextColor(getResources().getColor(R.color.contents_text));
				}else if(currentPosition == questions.size() - 1){
					tv_next.setTextColor(getResources().getColor(R.color.font_grey));
					tv_previous.setTextColor(getResources().getColor(R.color.contents_text));
				}else{
					tv_next.setTextColor(getResources().getColor(R.color.contents_text));
					tv_previous.setTextColor(getResources().getColor(R.color.contents_text));
				}
			}
			tv_current_num.setText("(" + (currentPosition +1) + "/" + questions.size() + ")");
		}
	}
	
	@SuppressLint("NewApi")
	public void showAnswer() {
		rl_answernote.setVisibility(View.VISIBLE);
		
		tv_show_answer.setText("隐藏答案");
		// View.getY exists only from API 11, so older devices show the panel without scrolling to
		// it. The scroll is posted rather than run inline, so it happens on a later pass of the
		// main looper after the visibility change.
		if(getVersionCode() >= 11){
			y = (int) rl_answernote.getY();
			handler.post(mScrollView);
		}
	}
	
	 private int getVersionCode() {
		 return Build.VERSION.SDK_INT; 
	}
	
	public void hidnAnswer() {
		rl_answernote.setVisibility(View.GONE);
		
		tv_show_answer.setText("显示答案");
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only unchecking acts, so the setChecked(true) in doCancelCollect causes no second
		// delete.
		if(isChecked == false){
	        doCancelCollect();
		}
	}
	
	 /**
	  * Deletes the current question through the DAO, removes it from the in-memory list, then
	  * steps back one index unless already at 0. For example, with 3 questions at index 2, the
	  * list drops to 2 and the index to 1. At index 0 the index stays 0 and the next question
	  * slides into that slot.
	  */
	 private void  doCancelCollect(){
			if(questions == null || questions.get(currentPosition) == null){
				return;
			}
			SavedPaperDao savedPaperDao = new SavedPaperDao(this);
			savedPaperDao.delete(questions.get(currentPosition));
			questions.remove(currentPosition);
			if (currentPosition > 0) {
				currentPosition = currentPosition - 1;
			}
	    	// Re-checked so the box is ready for whichever question is shown next.
	    	cb_collect.setChecked(true);
	    	if (questions.size() == 0) {
				noDate();
			}else {
				haveDate();
				initDate();
			}
			showToast("取消收藏成功");	
		}
	
	public void haveDate(){
		scroll_collects.setVisibility(View.VISIBLE);
		findViewById(R.id.ll_nodate).setVisibility(View.GONE);
		findViewById(R.id.ll_answer_area).setVisibility(View.VISIBLE);
		cb_collect.setVisibility(View.VISIBLE);
	}
	
	public void noDate(){
		scroll_collects.setVisibility(View.GONE);
		findViewById(R.id.ll_nodate).setVisibility(View.VISIBLE);
		findViewById(R.id.ll_answer_area).setVisibility(View.GONE);
		cb_collect.setVisibility(View.GONE);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with the close event in onStop under the same screen name.
		Utils.pushOpenScreenEvent(CollectQuestionDetailActivity.this, "PHONE_TEST_COLLECTION_SCREEN");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Utils.pushCloseScreenEvent(CollectQuestionDetailActivity.this, "PHONE_TEST_COLLECTION_SCREEN");
	}
}
