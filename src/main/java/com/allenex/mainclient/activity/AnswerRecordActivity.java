/*
 * Shows a saved set of answered questions one at a time for review: the question body, the correct
 * answer, the analysis, the knowledge tag and the user's own answer. Questions come from the
 * application object. getQuestions groups them by choice type in first-seen order and gives each
 * type a section number. The previous and next handlers move currentPosition and call initDate,
 * which rebuilds every view for that question. changeState greys out the navigation label that
 * cannot move any further and sets the collect checkbox from the saved-paper store, which
 * doCollect and doCancelCollect then change.
 */
package com.allenex.mainclient.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.allenex.mainclient.dao.SavedPaperDao;
import com.allenex.mainclient.domain.Question;
import com.allenex.mainclient.phone.BaseActivity2;
import com.allenex.mainclient.phone.MyApplication;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.tagmanager.Utils;
import com.allenex.mainclient.util.ActivityTaskManager;
import com.allenex.mainclient.util.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 作答记录的解析类
 */
public class AnswerRecordActivity extends BaseActivity2 implements
		CompoundButton.OnCheckedChangeListener {
	private LinearLayout rl_answernote;
	private TextView tv_questionType, tv_show_answer, tv_previous, tv_next,
			tv_realanswer, tv_knowledge, tv_type_describe,
			tv_youranswer;
	private LinearLayout ll_add_web, ll_add_answer;
	private CheckBox cb_collect;
	/**
	 * currentPosition is the index into questions of the question on screen. position is the next
	 * section number that getQuestions will hand to a newly seen choice type.
	 */
	private int currentPosition = 0, position = 0;
	private SavedPaperDao dao;
	private List<Question> questions;
	/**
	 * Chinese ordinals used as section headings; they are indexed by the values stored in
	 * subtitle.
	 */
	private String[] positions = { "一", "二", "三", "四", "五", "六", "七", "八",
			"九", "十", "十一", "十二", "十三", "十四", };
	/**
	 * Maps a choice type to its questions in list order; LinkedHashMap keeps the types in the
	 * order they first appear.
	 */
	private Map<Integer, List<Question>> map;
	/**
	 * Maps a choice type to its zero-based section number, assigned in order of first appearance.
	 */
	private Map<Integer, Integer> subtitle;
	// 解析数据的 固定格式
	private static final String mimeType = "text/html";
	private static final String encoding = "utf-8";
	/**
	 * Intent extra; the value "error" makes initDate show only the type name, with no section
	 * number, counts or per-question numbering.
	 */
	private String from;
	private Button btn_ask;
	private MyApplication application;
	private ScrollView scroll_collects;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.answer_record_detail);

	}

	@Override
	public void dealLogicBeforeInitView() {
		dao = new SavedPaperDao(this);
		from = getIntent().getStringExtra("from");
		map = new LinkedHashMap<Integer, List<Question>>();
		subtitle = new LinkedHashMap<Integer, Integer>();
		application = (MyApplication) getApplicationContext();
		// Starting index taken from the intent; it defaults to 0 when the extra is absent.
		currentPosition = getIntent().getIntExtra("currentPosition", 0);
	}

	@Override
	public void initView() {
		findViewById(R.id.btnNavBack).setOnClickListener(this);
		findViewById(R.id.rl_next).setOnClickListener(this);
		findViewById(R.id.rl_answer).setOnClickListener(this);
		findViewById(R.id.rl_previous).setOnClickListener(this);
		rl_answernote = (LinearLayout) findViewById(R.id.rl_answernote);

		tv_questionType = (TextView) findViewById(R.id.tv_questionType);
		tv_show_answer = (TextView) findViewById(R.id.tv_show_answer);
		tv_previous = (TextView) findViewById(R.id.tv_previous);
		tv_next = (TextView) findViewById(R.id.tv_next);
		tv_realanswer = (TextView) findViewById(R.id.tv_realanswer);
		tv_knowledge = (TextView) findViewById(R.id.tv_knowledge);
		tv_type_describe = (TextView) findViewById(R.id.tv_type_describe);
		tv_youranswer = (TextView) findViewById(R.id.tv_youranswer);

		ll_add_web = (LinearLayout) findViewById(R.id.ll_add_web);
		ll_add_answer = (LinearLayout) findViewById(R.id.ll_add_answer);

		cb_collect = (CheckBox) findViewById(R.id.cb_collect);

		btn_ask = (Button) findViewById(R.id.btn_ask);
		btn_ask.setOnClickListener(this);
		scroll_collects = (ScrollView) findViewById(R.id.scroll_collects);
	}

	@Override
	public void dealLogicAfterInitView() {

		getQuestions();
	}

	/**
	 * Groups questions by type and then draws the current one. Example: types [1,1,2,1] give map
	 * {1:[q0,q1,q3], 2:[q2]}, subtitle {1:0, 2:1} and position 2. It relies on application, map
	 * and subtitle having been set in dealLogicBeforeInitView.
	 */
	private void getQuestions() {

			questions = application.getRecord_questions();
			for (int i = 0; i < questions.size(); i++) {

				Question question = questions.get(i);
				List<Question> examQuestions = map.get(question.getChoiceType());
				if (examQuestions == null) {
					examQuestions = new ArrayList<Question>();
					examQuestions.add(question);
					subtitle.put(question.getChoiceType(), position);
					position++;
				} else {
					examQuestions.add(question);
				}
				// Putting the same list back under its key is harmless, because the list was
				// already added and updated in place.
				map.put(question.getChoiceType(), examQuestions);

			}
			initDate();

	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.btnNavBack://返回
			finish();
			break;
		case R.id.btn_ask://追问功能
			// Registers this activity with the task manager and passes the current question
			// through the application object before opening the follow-up screen with submmitType
			// 1.
			ActivityTaskManager.getInstance().putActivity2("AnswerRecordActivity", this);
			MyApplication application = (MyApplication) this.getApplication();
			Question question = questions.get(currentPosition);
			application.setQuestion(question);
			Intent intent = new Intent(AnswerRecordActivity.this, RelativeAnswerActivity_.class);
			intent.putExtra("submmitType", 1);
			startActivity(intent);
			break;
		case R.id.rl_previous://上一题
			if (questions == null) {
				return;
			}
			// At the first question nothing happens, so the page is not redrawn.
			if (currentPosition != 0) {
				if (currentPosition > 0) {
					currentPosition--;
				}
				initDate();
			}
			break;
		case R.id.rl_answer://解析与答案的显示与隐藏
			// Toggles based on the current visibility of the answer block.
			if (rl_answernote.getVisibility() == View.GONE) {

				showAnswer();
			} else {
				hidnAnswer();
			}
			break;
		case R.id.rl_next://下一题
			if (questions == null) {
				return;
			}
			// At the last question nothing happens, so the page is not redrawn.
			if (currentPosition != questions.size() - 1) {
				if (currentPosition < questions.size() - 1) {
					currentPosition++;
				}
				initDate();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Rebuilds the whole page for currentPosition. Choice types 1–11, 13 and 14 map to a label.
	 * Any other code, 12 included, leaves the label empty.
	 */
	private void initDate() {
		if (questions == null || questions.isEmpty()
				|| questions.get(currentPosition) == null) {
			return;
		}
		String type = "";
		switch (questions.get(currentPosition).getChoiceType()) {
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
			type="不定项选择题";
			break;
		case 13:
			type="计算题";
			break;
		case 14:
			type="综合分析题";
			break;

		default:
			break;
		}
		// The follow-up button is hidden for questions whose exam type is 4.
		if (questions.get(currentPosition).getExamType()==4) {
			btn_ask.setVisibility(View.GONE);
		} else {
			btn_ask.setVisibility(View.VISIBLE);
		}

		// Each newly shown question starts with its answer expanded and the scroll view at the
		// top.
		changeState();
		rl_answernote.setVisibility(View.VISIBLE);
		tv_show_answer.setText("隐藏答案");
		scroll_collects.scrollTo(0, 0);

		if ("error".equals(from)) {

			// Old views are removed first so that only one question body WebView is shown.
			ll_add_web.removeAllViews();
			tv_questionType.setText(Html.fromHtml("<font color='black'>" + type
					+ "</font>"));
			WebView webView = new WebView(this);
			webView.loadDataWithBaseURL("", questions.get(currentPosition)
					.getBigSubject(), mimeType, encoding, "");
			ll_add_web.addView(webView);
		} else {
			// Example: a type-1 group of 3 questions where the current question scores 2 gives
			// "共3题，每小题2分，共6分". The total multiplies the current question's score by the group
			// size. The tip begins with "</font>" to close the black heading font, then reopens
			// black after a line break.
			int t = questions.get(currentPosition).getChoiceType();
			List<Question> questions2 = map.get(t);
			int size = questions2.size();
			int score = questions.get(currentPosition).getScore();
			int size1 = questions2.size();
			String tip = "</font>(本题型共" + size + "题，每小题" + score + "分，共"
					+ questions.get(currentPosition).getScore() * size1
					+ "分)<br /><font color='#000000'>";
			// The question's 1-based place within its group is prefixed to the body. For example,
			// q3 in [q0,q1,q3] shows as 3.
			int index = questions2.indexOf(questions.get(currentPosition));

			ll_add_web.removeAllViews();
			tv_questionType.setText(Html.fromHtml("<font color='black'>"
					+ positions[subtitle.get(t)] + "、 " + type + "</font>" + tip));
			WebView webView = new WebView(this);
			webView.loadDataWithBaseURL("", (index + 1) + "、"
					+ questions.get(currentPosition).getBigSubject(), mimeType,
					encoding, "");
			ll_add_web.addView(webView);
		}
		// For true/false questions (type 3), a real answer of "1" shows as 对 and "2" shows as 错.
		// Other types show the text with ", " replaced by a space, so "A, C" becomes "A C".
		if(questions.get(currentPosition).getChoiceType()==3){
			if ("1".equals(questions.get(currentPosition).getRealAnswer()
					.replace(", ", " "))) {
				tv_realanswer.setText(Html
						.fromHtml("<font color='#787878'>正确答案：</font><font color='#d54636'>对</font>"));
				
			} else if ("2".equals(questions.get(currentPosition)
					.getRealAnswer().replace(", ", " "))) {
				tv_realanswer.setText(Html
						.fromHtml("<font color='#787878'>正确答案：</font><font color='#d54636'>错</font>"));
			}
		}else{
			tv_realanswer
			.setText(Html
					.fromHtml("<font color='#787878'>正确答案：</font><font color='#d54636'>"
							+ questions.get(currentPosition).getRealAnswer()
							.replace(", ", " ") + "</font>"))

	;
		}
		
		// The analysis is wrapped in grey 14px text inside a fresh WebView, replacing the previous
		// one.
		WebView web_answer = new WebView(this);
		web_answer.loadDataWithBaseURL(
				"",
				"<font color='#787878' style='font-size:14px;'>"
						+ questions.get(currentPosition).getQuizAnalyze()
						+ "</font>", mimeType, encoding, "");
		ll_add_answer.removeAllViews();
		ll_add_answer.addView(web_answer);
		String tag = questions.get(currentPosition).getTag();
		// A tag that is null, empty, or the literal text "null" is shown as 无.
		if (tag == null || "".equals(tag) || "null".equals(tag.trim())) {
			tv_knowledge
					.setText((Html
							.fromHtml("<font color='#808080'>知          识           点："
									+ "</font><font color='#808080'>"
									+ "无"
									+ "</font>")));
		} else {
			tv_knowledge
					.setText((Html
							.fromHtml("<font color='#808080'>知           识           点："
									+ "</font><font color='#808080'>"
									+ tag
									+ "</font>")));
		}

		// Any empty answer, or the text "null", shows as 未作答. For multiple-choice questions the
		// commas are removed, so "A,B" shows as "AB".
		String youranswer = questions.get(currentPosition).getAnswerLocal();
			
		switch (questions.get(currentPosition).getChoiceType()) {
		case 2://多选
			tv_youranswer
					.setText("您的答案："
							+ (StringUtils.isEmpty(youranswer) ||  "null".equals(youranswer) 
							? "未作答" : youranswer.replace(",", "")));
			break;
		case 3://判断：1对2错
			if ("1".equals(youranswer)) {
				tv_youranswer.setText("您的答案：对");
			} else if ("2".equals(youranswer)) {
				tv_youranswer.setText("您的答案：错");
			} else {
				tv_youranswer.setText("您的答案："
						+ (StringUtils.isEmpty(youranswer) ||  "null".equals(youranswer) ? "未作答"
								: youranswer));
			}
			break;
		default:
			tv_youranswer.setText("您的答案："
					+ (StringUtils.isEmpty(youranswer) ||  "null".equals(youranswer)? "未作答" : youranswer));
			break;
		}

	}

	/** **显示上一题/下一题字体的颜色变化 */
	private void changeState() {
		// Each label is grey when there is nowhere to move in its direction. Both are grey when
		// there is at most one question.
		if (questions == null) {
			tv_next.setTextColor(getResources().getColor(R.color.font_grey));
			tv_previous.setTextColor(getResources().getColor(R.color.font_grey));
		} else {
			if (questions.size() <= 1) {
				tv_next.setTextColor(getResources().getColor(R.color.font_grey));
				tv_previous.setTextColor(getResources().getColor(R.color.font_grey));
			} else if (currentPosition == 0) {
				tv_previous.setTextColor(getResources().getColor(
						R.color.font_grey));
				tv_next.setTextColor(getResources().getColor(
						R.color.contents_text));
			} else if (currentPosition == questions.size() - 1) {
				tv_next.setTextColor(getResources().getColor(R.color.font_grey));
				tv_previous.setTextColor(getResources().getColor(
						R.color.contents_text));
			} else {
				tv_next.setTextColor(getResources().getColor(
						R.color.contents_text));
				tv_previous.setTextColor(getResources().getColor(
						R.color.contents_text));
			}

			// The listener is detached while the box is set, so syncing it to the store does not
			// call onCheckedChanged and insert or delete the question again.
			cb_collect.setOnCheckedChangeListener(null);
			cb_collect.setChecked(dao.exist(questions.get(currentPosition)));
			cb_collect.setOnCheckedChangeListener(this);
		}
	}

	private int scrollY = 0;
	/**
	 * Used only to post mScrollView, so the scroll runs as a later message on the main thread
	 * instead of inside the click handler.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	private Runnable mScrollView = new Runnable() {

		@Override
		public void run() {
			scroll_collects.scrollTo(0, scrollY);
		}
	};

	/** 显示答案 */
	@SuppressLint("NewApi")
	public void showAnswer() {
		rl_answernote.setVisibility(View.VISIBLE);
		tv_show_answer.setText("隐藏答案");
		// View.getY needs API 11. On older versions the block is shown but the view does not
		// scroll to it.
		if (getVersionCode() >= 11) {
			// The answer block's top relative to its parent becomes the scroll target.
			scrollY = (int) rl_answernote.getY();
			handler.post(mScrollView);
		}

	}

	/** 获取当前系统的SDK版本号 */
	private int getVersionCode() {
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		return currentapiVersion;
	}

	/** 隐藏答案 */
	public void hidnAnswer() {
		rl_answernote.setVisibility(View.GONE);
		tv_show_answer.setText("显示答案");
		scroll_collects.scrollTo(0, 0);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only reached from user taps, since changeState detaches this listener while it sets the
		// box.
		if (!isChecked) {
			doCancelCollect();
		} else {
			doCollect();
		}
	}

	/** 收藏 */
	private void doCollect() {
		if (questions == null || questions.get(currentPosition) == null) {
			return;
		}
		// A new DAO is created for the insert. changeState then reads the store again through the
		// field dao to set the checkbox.
		SavedPaperDao savedPaperDao = new SavedPaperDao(this);
		savedPaperDao.insert(questions.get(currentPosition));
		showToast("收藏成功");
		changeState();
	}

	/** 取消收藏 */
	private void doCancelCollect() {
		if (questions == null || questions.get(currentPosition) == null) {
			return;
		}
		// Mirrors doCollect, deleting the current question from the store instead.
		SavedPaperDao savedPaperDao = new SavedPaperDao(this);
		savedPaperDao.delete(questions.get(currentPosition));
		showToast("取消收藏成功");
		changeState();
	}
	
    @Override
    protected void onStart() {
        super.onStart();
        //打开行为数据采集页面
        Utils.pushOpenScreenEvent(this, "PHONE_CHECK_ERROR_TEST_SCREEN");
    }

    @Override
    protected void onStop() {
        super.onStop();
        //关闭行为数据采集页面
        Utils.pushCloseScreenEvent(this, "PHONE_CHECK_ERROR_TEST_SCREEN");
    }
}
