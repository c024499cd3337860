/*
 * Lets the user write a question title and body and sends them as one of three requests, chosen by
 * the intent extra submmitType. Type 1 posts a new question built from the application's stored
 * Question. Type 2 posts a follow-up and type 3 edits an existing question, both built from the
 * application's stored Answer. A submit click sends the request through NetWork with this activity
 * as the callback. onComplete parses the JSON reply, shows a toast and posts a message to handler,
 * which opens the answer detail screen or returns a result and finishes.
 */
package com.allenex.mainclient.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.allenex.mainclient.dao.UserDao;
import com.allenex.mainclient.domain.Answer;
import com.allenex.mainclient.domain.Question;
import com.allenex.mainclient.network.NetWork;
import com.allenex.mainclient.phone.BaseActivity2;
import com.allenex.mainclient.phone.MyApplication;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.util.ActivityTaskManager;
import com.allenex.mainclient.util.CommonUtils;
import com.allenex.mainclient.view.NavigationBar;
import com.loopj.android.http.RequestParams;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提问界面
 */
@EActivity
public class AskActivity extends BaseActivity2 {

	/**
	 * Used both as the log tag and as the key under which this activity is registered with
	 * ActivityTaskManager.
	 */
	private String tag = "AskActivity";

	@ViewById(R.id.navbar)
	protected NavigationBar navigationBar;
	@ViewById(R.id.btn_submmit)
	protected Button btnSubmmit;

	@ViewById(R.id.feedback_edit)
	protected EditText ask_content;

	@ViewById(R.id.ask_title)
	protected EditText ask_title;

	@ViewById(R.id.ask_content_ems)
	protected TextView ask_content_ems;

	@ViewById(R.id.ask_title_tv_num)
	protected TextView ask_title_tv_num;

	private MyApplication application;

	private Question question;

	private UserDao userDao;


	/**
	 * Mode read from the intent: 1 new question, 2 follow-up, 3 edit. Any other value leaves the
	 * title unset and makes submit clicks send nothing.
	 */
	private int submmitType;

	private Answer answer;

	/**
	 * Handler message codes. Inside this class RESULT_OK resolves to this constant, 1, so
	 * setResult also receives 1 and not Activity's own constant.
	 */
	protected static final int NOTYFY = 0;
	protected static final int RESULT_OK = 1;


	/**
	 * Id of the newly created question from a successful type-1 reply; handler reads it to build
	 * the Answer shown next.
	 */
	private int aswerId;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.ask_layout);
		ActivityTaskManager.getInstance().putActivity2(tag, this);
	}

	@Override
	public void dealLogicBeforeInitView() {
		initDao();
	}

	@Override
	public void initView() {
		navigationBar.setLeftVisible(true);
		btnSubmmit.setOnClickListener(this);
		ask_content.addTextChangedListener(watcher);
		ask_title.addTextChangedListener(titleWatcher);
	}

	@Override
	public void dealLogicAfterInitView() {
	
		application = (MyApplication) getApplication();
		// A missing extra gives 0, which matches no mode.
		submmitType = getIntent().getIntExtra("submmitType", 0);

		switch (submmitType) {
		case 1:
			question = application.getQuestion();
			navigationBar.setTitleText("提问");
			break;
		case 2:
			navigationBar.setTitleText("追问");
			answer = application.getAnswer();
			break;
		case 3:
			answer = application.getAnswer();
			navigationBar.setTitleText("修改提问");
			// Edit mode fills the title with the final title when it is non-null, otherwise with
			// the original title, and fills the body with the existing content.
			String filnal = answer.getFinalTitle();
			ask_title.setText(filnal==null?answer.getTitle():filnal);
			ask_content.setText(answer.getContent());
			
			
			break;

		default:
			break;
		}
		
	}

	@Override
	public void onClickEvent(View view) {
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Bodies shorter than 10 characters are ignored silently, before the button id is checked.
		// For example, a 9-character body sends nothing.
		if(ask_content.getText().length()<10){
			return;
		}
		switch (v.getId()) {
		case R.id.btn_submmit:
			switch (submmitType) {
			case 1:
				submitAsk();
				break;
			case 2:
				
				// 追问
				submmitQueryAgin();
				
				break;
			case 3:
				// 修改提问
				submmitEditQuery();
				
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}

	}
	private void submmitEditQuery(){
		if (answer != null) {
			RequestParams netWorkParams=new RequestParams();
			// The edit request names the question by the answer's uid and sends the new body and
			// title.
			netWorkParams.put("id", String.valueOf(answer.getUid()));
			netWorkParams.put("cacontent_modify", ask_content.getText().toString());
			netWorkParams.put("title", ask_title.getText().toString());
			NetWork.getInstance().editQuery(netWorkParams, this);
		}
	}
	private void submmitQueryAgin(){
		if (answer != null) {
			RequestParams netWorkParams=new RequestParams();
			// The user id comes from the latest user stored by UserDao, and the answer uid names
			// the question being followed up.
			netWorkParams.put("userId", String.valueOf(userDao.getLatestUser().getUid()));
			netWorkParams.put("id", String.valueOf(answer.getUid()));
			netWorkParams.put("content", ask_content.getText().toString());
			netWorkParams.put("title", ask_title.getText().toString());
			NetWork.getInstance().queryAgain(netWorkParams, this);
		}
	}

	private void initDao() {
		userDao = new UserDao(this);
	}

	private void submitAsk() {
		// Nothing is sent if the application held no Question when setup ran.
		if (question != null) {
			RequestParams netWorkParams = new RequestParams();
			netWorkParams.put("userId",
					String.valueOf(userDao.getLatestUser().getUid()));
			netWorkParams.put("examQuestionId",
					String.valueOf(question.getUid()));
			netWorkParams.put("examinationId",
					String.valueOf(question.getExamId()));
			netWorkParams.put("subjectId",
					String.valueOf(question.getSubjectId()));
			netWorkParams.put("content", ask_content.getText().toString());
			netWorkParams.put("askType",
					String.valueOf(question.getExamType()));
			netWorkParams.put("title", ask_title.getText().toString());

			NetWork.getInstance().ask(netWorkParams, this);
		}
	}

	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Shows the characters left out of 2000; for example, 150 typed shows 1850.
			ask_content_ems.setText(String.valueOf(2000 - s.length()));
		}
	};

	private TextWatcher titleWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			// Same countdown for the title, against 100; for example, 12 typed shows 88.
			ask_title_tv_num.setText(String.valueOf(100 - s.length()));
		}
	};

	@Override
	public void onComplete(Object object, String methodName) {
		super.onComplete(object, methodName);
		JSONObject jsonObject;
		try {
			// A result of 1 means success and any other code goes to handleResult. On a
			// JSONException the stack trace is printed and no toast or navigation follows.
			jsonObject = new JSONObject(object.toString());
			CommonUtils.log(tag, methodName);
			switch (submmitType) {
			case 1:
				if (jsonObject.getInt("result") == 1) {
					// 提问成功
					aswerId = jsonObject.getInt("id");
					// A Toast needs a prepared Looper on the calling thread. The handler message
					// is sent before loop, which then keeps this thread processing messages.
					Looper.prepare();
					Toast.makeText(AskActivity.this, "提问成功",
							Toast.LENGTH_SHORT).show();
					// A what of 1 equals RESULT_OK, so handler opens the answer detail.
					handler.sendEmptyMessage(1);
					Looper.loop();

				}else {
					handleResult(jsonObject);
				}
				break;
			case 2:
				// 追问
				if (jsonObject.getInt("result") == 1) {
					Looper.prepare();
					Toast.makeText(AskActivity.this, "追问成功",
							Toast.LENGTH_SHORT).show();
					handler.sendEmptyMessage(2);
					Looper.loop();

				}else {
					handleResult(jsonObject);
				}
				
				
				break;
			case 3:
				// 修改提问
				if (jsonObject.getInt("result") ==1) {
					Looper.prepare();
					Toast.makeText(AskActivity.this, "修改提问成功",
							Toast.LENGTH_SHORT).show();
					handler.sendEmptyMessage(3);
					Looper.loop();

				}else {
					handleResult(jsonObject);
				}
				
				break;

			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	

	@Override
	public void onError(Object object) {
		super.onError(object);
		// The same no-network toast is shown whatever the error object holds.
		CommonUtils.showToast(AskActivity.this, getString(R.string.message_nonet));
	}
	
	private void handleResult(JSONObject jsonObject) throws JSONException{
		// Codes 0 and 6 both show a generic failure. The others map to their own messages, and
		// codes not listed show nothing.
		switch (jsonObject.getInt("result")) {
		case 0:
			Looper.prepare();
			CommonUtils.showToast(AskActivity.this, "操作失败");
			Looper.loop();
			
			break;
		case 2://:2.用户不存在，
			Looper.prepare();
			CommonUtils.showToast(AskActivity.this, "用户不存在");
			Looper.loop();
			
			break;
		case 3://:3.答疑不存在，
			Looper.prepare();
			CommonUtils.showToast(AskActivity.this, "答疑不存在");
			Looper.loop();
			
			break;
		case 4://:4.传过来的答疑不是父答疑，
			Looper.prepare();
			CommonUtils.showToast(AskActivity.this, "传过来的答疑不是父答疑");
			Looper.loop();
			
			break;
		case 5://5.超过当天学员可提问最大次数
			Looper.prepare();
			CommonUtils.showToast(AskActivity.this, "超过当天学员提问次数");
			Looper.loop();
			
			break;
		case 6:
			Looper.prepare();
			CommonUtils.showToast(AskActivity.this, "操作失败");
			Looper.loop();
			
			break;

		default:
			break;
		}
	}

	
	/**
	 * Created without a Looper argument, so it is bound to the thread that builds the activity,
	 * and navigation runs there rather than on the reply thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Intent data;
			switch (msg.what) {
			case NOTYFY:
				
				break;
			case RESULT_OK:// 提问成功后跳转到解答
				data = new Intent(AskActivity.this, AnswerDetailActivity.class);
				// The detail screen gets its data from an Answer stored in the application. A
				// fresh Answer carries the new id, type 5 and the question's subject.
				Answer tempAnswer=new Answer();
				tempAnswer.setUid(aswerId);
				tempAnswer.setType(5);
				tempAnswer.setSubjectId(question.getSubjectId());
                application.setAnswer(tempAnswer);
				startActivity(data);
				break;
				// 追问成功
			case 2:
				data = new Intent();
				data.putExtra("RESULT_OK", "追问成功");
				// Sends result code 1 to the caller with a text extra, then closes.
				setResult(RESULT_OK, data);

				finish();
				break;
				// 修改提问成功
			case 3:
				data = new Intent();
				data.putExtra("RESULT_OK", "修改提问成功");
				setResult(RESULT_OK, data);

				finish();
				break;
			}
		};
	};

}
