/*
 * Shows one question taken from the application object: its type label, stem, correct answer,
 * knowledge tag and answer analysis. BaseActivity2 drives the calls: setContentLayout inflates the
 * layout, initView looks up the views and sets both WebViews to load without cache and decode
 * UTF-8, and dealLogicAfterInitView fetches the question and fills the screen. initData selects
 * the type label and the input panel from the numeric choice type, then writes HTML strings into
 * the TextViews and WebViews.
 */
package com.allenex.mainclient.activity;

import android.text.Html;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.allenex.mainclient.domain.Question;
import com.allenex.mainclient.phone.BaseActivity2;
import com.allenex.mainclient.phone.MyApplication;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.util.StringUtils;

public class QuestionDetailActivity extends BaseActivity2 {
	/**
	 * Passed with an empty base URL to loadDataWithBaseURL for both WebViews.
	 */
	private static final String mimeType = "text/html";
	private static final String encoding = "utf-8";
	// 参考答案
	private TextView answer;
	private Question question;

	private CheckBox cb_a, cb_b, cb_c, cb_d, cb_more_e, cb_more_f;

	/**
	 * 判断题A/B选择按钮
	 */
	private RadioButton two_a, two_b;
	/**
	 * 选择题A,B,C,D,E,F选择按钮
	 */
	private RadioButton radio_button1, radio_button2, radio_button3,
			radio_button4, radio_button5, radio_button6;
	/**
	 * 答案笔记和真实答案切换
	 */
	private View answernote;
	private TextView realanswer;
	private TextView knowledge;
	private TextView tv_questionType;
	/** 题目内容的滚动条 **/
	private ScrollView content;

	/** 简答题答案输入 **/
	private EditText textarea;

	/** 判断题 **/
	private View tworadio;
	/** 单选题 **/
	private View singleradio;
	/** 多选题 **/
	private View mradio;

	/**
	 * webView shows the question stem, web_answer the analysis.
	 */
	private WebView webView, web_answer;
	private MyApplication application;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.originalquestion);
	}

	@Override
	public void dealLogicBeforeInitView() {

	}

	@Override
	public void initView() {
		application = (MyApplication) getApplication();
		answer = (TextView) findViewById(R.id.answer);
		tv_questionType = (TextView) findViewById(R.id.tv_questionType);
		answernote = findViewById(R.id.answernote);
		realanswer = (TextView) findViewById(R.id.realanswer);
		knowledge = (TextView) findViewById(R.id.knowledge);

		content = (ScrollView) findViewById(R.id.content);
		singleradio = findViewById(R.id.singleradio);
		mradio = findViewById(R.id.mradio);

		textarea = (EditText) findViewById(R.id.textarea);
		radio_button1 = (RadioButton) findViewById(R.id.radio_button1);
		radio_button2 = (RadioButton) findViewById(R.id.radio_button2);
		radio_button3 = (RadioButton) findViewById(R.id.radio_button3);
		radio_button4 = (RadioButton) findViewById(R.id.radio_button4);
		radio_button5 = (RadioButton) findViewById(R.id.radio_button5);
		radio_button6 = (RadioButton) findViewById(R.id.radio_button6);
		two_a = (RadioButton) findViewById(R.id.two_a);
		two_b = (RadioButton) findViewById(R.id.two_b);
		cb_a = (CheckBox) findViewById(R.id.cb_a);
		cb_b = (CheckBox) findViewById(R.id.cb_b);
		cb_c = (CheckBox) findViewById(R.id.cb_c);
		cb_d = (CheckBox) findViewById(R.id.cb_d);
		cb_more_e = (CheckBox) findViewById(R.id.cb_more_e);
		cb_more_f = (CheckBox) findViewById(R.id.cb_more_f);
		tworadio = findViewById(R.id.tworadio);

		webView = (WebView) findViewById(R.id.webview);
		WebSettings settings = webView.getSettings();
		// Both WebViews receive their HTML as strings; caching is switched off so each load
		// renders the given data.
		settings.setAppCacheEnabled(false);
		// 此方式从不使用缓存
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 设置WebView编码方式
		settings.setDefaultTextEncodingName("UTF-8");

		web_answer = (WebView) findViewById(R.id.web_answer);
		WebSettings a_s = web_answer.getSettings();
		a_s.setAppCacheEnabled(false);
		a_s.setCacheMode(WebSettings.LOAD_NO_CACHE);
		a_s.setDefaultTextEncodingName("UTF-8");

	}
	
	@Override
	public void dealLogicAfterInitView() {
		// The question must be stored in MyApplication before this screen starts; if it is null,
		// no data is filled in and content is not made visible here.
		question = application.getQuestion();
		if (question != null) {
			initData(question);
		}
	}

	@Override
	public void onClickEvent(View view) {

	}

	private void initData(Question q) {
		content.setVisibility(View.VISIBLE);
		int type = q.getChoiceType();

		// Only ever false in this method, so the display block further down always runs.
		boolean back = false;
		// A saved answer is recognised only when it is non-empty and not the text "null". Its key
		// is "b" plus the uid for types 2, 11 and 14, and "a" plus the uid otherwise (uid 42 of
		// type 2 gives "b42"). For type 2, spaces become commas ("A C" gives "A,C"); both values
		// stay local to this block.
		if (q.getAnswerLocal() != null && !q.getAnswerLocal().equals("")
				&& !q.getAnswerLocal().trim().equals("null")) {
			String answerLocal = q.getAnswerLocal();
			String answerKey;
			if (type == 2 || type == 11 || type == 14) {//多选题
				answerKey = "b" + q.getUid();
			} else {
				answerKey = "a" + q.getUid();
			}
			
			if (type == 2) {
				answerLocal = answerLocal.replace(" ", ",");
			}
		}

		// Types 1, 2, 11 and 3 are choice types; type 1 only gets its label, while 2 and 11 show
		// the multi-choice panel and 3 the true/false panel. Every other type falls through to the
		// text-answer branch.
		if (type == 1) {// 单选题
			tv_questionType.setVisibility(View.VISIBLE);
			tv_questionType.setText("【单选】");
		} else if (type == 2) {// 多选题
			mradio.setVisibility(View.VISIBLE);
			tv_questionType.setVisibility(View.VISIBLE);
			tv_questionType.setText("【多选】");
		} else if (type == 11) {// 不定向选择题
			mradio.setVisibility(View.VISIBLE);
			tv_questionType.setVisibility(View.VISIBLE);
			tv_questionType.setText("【不定向选择题】");
		} else if (type == 3) {// 判断题
			tworadio.setVisibility(View.VISIBLE);
			tv_questionType.setVisibility(View.VISIBLE);
			tv_questionType.setText("【判断题】");
		} else {
			// 如果输入框中有之前作答过缓存的，则显示出来
			if (StringUtils.isEmpty(q.getAnswerLocal())
					|| "null".equals(q.getAnswerLocal())) {
				textarea.setText("");
			} else {
				textarea.setText(q.getAnswerLocal());
			}
			textarea.setVisibility(View.INVISIBLE);
			tv_questionType.setVisibility(View.VISIBLE);
			// Types 5 and 13 share a label. A type not listed here, such as 12, makes the label
			// visible without setting its text.
			switch (type) {
			case 4:
				tv_questionType.setText("【简答题】");
				break;
			case 5:
				tv_questionType.setText("【计算题】");
				break;
			case 6:
				tv_questionType.setText("【综合|其它题】");
				break;
			case 7:
				tv_questionType.setText("【计算分析题】");
				break;
			case 8:
				tv_questionType.setText("【计算分析】");
				break;
			case 9:
				tv_questionType.setText("【案例分析】");
				break;
			case 10:
				tv_questionType.setText("【操作题】");
				break;
			case 13:
				tv_questionType.setText("【计算题】");
				break;
			case 14:
				tv_questionType.setText("【综合分析题】");
			default:
				break;
			}

		}


		if (!back) {// 不是笔记
			// baseUrl 为空，其他参数要保留
			webView.loadDataWithBaseURL(
					"",
					"<font color='#000000'>"
							+ (q.getDescription() != null ? q.getDescription().replace("null", "") : "")
							+ q.getBigSubject() + "</font>",
					mimeType, encoding, "");

			// For true/false, ", " is first turned into a space; only an answer of exactly "1"
			// shows 对, and any other value shows 错.
			if (type == 3) {
				String rr = (q.getRealAnswer().replace(", ", " "));
				if ("1".equals(rr)) {
					realanswer
							.setText(Html
									.fromHtml("<font color='#787878'>正确答案：</font>"
											+ "<font color='#d54636'>对</font>"));
				} else {
					realanswer
							.setText(Html
									.fromHtml("<font color='#787878'>正确答案：</font>"
											+ "<font color='#d54636'>错</font>"));
				}
			} else {
				// Multi-answers are shown space-separated, for example "A, C" becomes "A C".
				realanswer.setText(Html
						.fromHtml("<font color='#787878'>正确答案：</font>"
								+ "<font color='#d54636'>"
								+ q.getRealAnswer().replace(", ", " ")
								+ "</font>"));
			}
			String tag = q.getTag();
			// A null, empty or "null" tag shows 无 as the knowledge point.
			if (tag == null || "".equals(tag) || tag.trim().equals("null")) {
				knowledge
						.setText(Html
								.fromHtml("<font color='#808080'>知识点：</font>"
										+ "<font color='#808080'>无</font>"));
			} else {
				knowledge.setText(Html
						.fromHtml("<font color='#808080'>知识点：</font>"
								+ "<font color='#808080'>" + tag + "</font>"));
			}

			/**
			 * 答案解析
			 */
			web_answer.loadDataWithBaseURL(
					"",
					"<font color='#808080' style='font-size:14px;'>"
							+ q.getQuizAnalyze().replace("null", "")
							+ "</font>", mimeType, encoding, "");
		}
	}
}
