/*
 * Collects free-text feedback and posts it to the server, while a counter shows how many of 200
 * characters remain. A submit click checks in turn for a logged-in user, a network connection and
 * non-empty text. It then wraps the text with the app version, device maker and model, Android
 * release and a network label, and sends it with moduletype "31". A progress dialog covers the
 * request and is dismissed in the callbacks, which show a toast for failure or thanks. Each time
 * the screen resumes, the text box is cleared.
 */
package com.allenex.mainclient.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.domain.User;
import com.allenex.mainclient.network.CallBackListener;
import com.allenex.mainclient.network.NetWork;
import com.allenex.mainclient.phone.BaseActivity;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.util.NetWorkUtil;
import com.allenex.mainclient.util.StringUtils;
import com.allenex.mainclient.util.UpdateManager4phone;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {
	private static final String TAG = "FeedbackActivity";
	private TextView mTvNotify;
	private EditText mEtContent;
	private Button mBtnSubmit;
	private RequestParams params;
	private ProgressDialog progressDialog;

	/**
	 * Shows 200 minus the current length, so 15 typed characters show 185; the value is not
	 * clamped, so it goes below zero if the field accepts more than 200 characters.
	 */
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			mTvNotify.setText(getString(R.string.input) + (200 - s.length()) + getString(R.string.word));
		}
	};
	private View.OnClickListener btnClickListener = new View.OnClickListener() {
		// Rebuilt on every submit; the response callback parses its reply into its own local
		// variable, not this field.
		JSONObject jo;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnNavBack:
				finish();
				break;
			case R.id.submit:
				try {
					User user = GlobalModel.getInstance().getUser();
					// With no user, the dialog's OK button opens LoginActivity and closes this
					// screen, so the typed text is lost.
					if (user == null) {
						new AlertDialog.Builder(FeedbackActivity.this).setTitle(R.string.notify)
								.setMessage(R.string.loginfirst).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent(FeedbackActivity.this, LoginActivity.class);
										startActivity(intent);
										finish();
									}
								}).show();
						return;
					}
					if (!NetWorkUtil.isNetworkConnected(FeedbackActivity.this)) {
						new AlertDialog.Builder(FeedbackActivity.this).setTitle(getString(R.string.notify))
								.setMessage(R.string.error_nonet).setPositiveButton(getString(R.string.ok), null).show();
						return;
					}
					
					String content = mEtContent.getText().toString();
					
					if (StringUtils.isEmpty(content)) {
						new AlertDialog.Builder(FeedbackActivity.this).setTitle(R.string.notify)
								.setMessage(R.string.messagenull).setPositiveButton(R.string.ok, null).show();
						return;
					}
					
					String netStr;
					// A network type of 1 is labelled "wifi"; every other value is labelled "3G".
					if(NetWorkUtil.getNetworkType(FeedbackActivity.this) == 1) {
						netStr = "wifi";
					} else {
						netStr = "3G";
					}
					
					jo = new JSONObject();
					jo.put("userId", user.getUid());
					// The server receives one string such as
					// "text---(-v<version>-<maker>-<model>-Android<release>-wifi)", so the device
					// details travel inside the suggestion field itself.
					jo.put("suggestion", content + "---" + "(" + "-v" + UpdateManager4phone.getVersionname(FeedbackActivity.this)
							+ "-" + Build.MANUFACTURER + "-" + Build.MODEL + "-Android" + Build.VERSION.RELEASE +
							"-" + netStr + ")");
					params.put("moduletype", "31");
					params.put("message", jo.toString());
					NetWork.getInstance().feedback(params, new CallBackListener() {

						@Override
						public void onError(Object rootData) {
							Toast.makeText(FeedbackActivity.this,
									getString(R.string.netnotify), Toast.LENGTH_LONG).show();
							progressDialog.dismiss();
						}

						@Override
						public void onError(Object rootData, String error) {
						}

						@Override
						public void onComplete(Object rootData, String methodName) {
							try {
								JSONObject jo = new JSONObject((String) rootData);
								// getInt throws if "resultCode" is missing, which leads to the
								// catch below and the failure toast.
								int result = jo.getInt("resultCode");
								if (result != 1) {
									Toast.makeText(FeedbackActivity.this, R.string.fail,
											Toast.LENGTH_LONG).show();
									progressDialog.dismiss();
								} else {
									// Clearing the box on success also resets the counter to 200
									// through the watcher.
									mEtContent.setText("");
									Toast.makeText(FeedbackActivity.this, R.string.thank,
											Toast.LENGTH_SHORT).show();
									progressDialog.dismiss();
								}
							} catch (JSONException e) {
								Toast.makeText(FeedbackActivity.this, R.string.fail,
										Toast.LENGTH_LONG).show();
								progressDialog.dismiss();
							}
						}
					});
					// The dialog is created once on the first submit and reused after that.
					if (progressDialog == null) {
						progressDialog = ProgressDialog.show(FeedbackActivity.this, null,
								getString(R.string.sendwait), true);
					}
					progressDialog.show();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_layout);
		initView();
		initContrl();
	}

	@Override
	public void initView() {
		mTvNotify = (TextView) findViewById(R.id.feedback_tv);
		mTvNotify.setText(getString(R.string.input) + 200 + getString(R.string.word));
		mEtContent = (EditText) findViewById(R.id.feedback_edit);
		mEtContent.addTextChangedListener(watcher);
		mBtnSubmit = (Button) findViewById(R.id.submit);
		mBtnSubmit.setOnClickListener(btnClickListener);
		findViewById(R.id.btnNavBack).setOnClickListener(btnClickListener);
		params = new RequestParams();
	}

	@Override
	public void initContrl() {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Any unsent draft is cleared whenever the screen resumes, for example after returning
		// from another app.
		mEtContent.setText("");
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
        if (imm.isActive()) {  
                imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken() , InputMethodManager.HIDE_NOT_ALWAYS);   
        }
		return super.onTouchEvent(event);
	}
}
