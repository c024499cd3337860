/*
 * Shows a login form prefilled with the name and password saved in the "user" preferences, and
 * logs in against the server through NetWork. A tap on the login button checks connectivity and
 * non-empty input, may warn about 3G, then sends the user name, an MD5 hex of the password and a
 * device UUID. validInputContent fills the shared params and mUser before logon reads them, and
 * progressDialog is created in logon and dismissed by the callbacks. On a parsable reply the user
 * is stored in GlobalModel, the local database and several preference files. The activity then
 * either just closes (intent extra action == 0) or clears tracked activities and opens
 * MainActivity_.
 */
package com.allenex.mainclient.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.allenex.mainclient.dao.UserDao;
import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.domain.User;
import com.allenex.mainclient.network.CallBackListener;
import com.allenex.mainclient.network.NetWork;
import com.allenex.mainclient.phone.MainActivity_;
import com.allenex.mainclient.phone.MyApplication;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.util.ActivityTaskManager;
import com.allenex.mainclient.util.CommonUtils;
import com.allenex.mainclient.util.CryptoUtil;
import com.allenex.mainclient.util.NetWorkUtil;
import com.allenex.mainclient.util.StringUtils;
import com.allenex.mainclient.util.UUIDUtil;
import com.google.android.gms.tagmanager.TagManager;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	private EditText mEtUsername;
	private EditText mEtPassword;
	private Button mBtnLogin;
	private TextView mBtnRegister;
	/**
	 * One instance for the activity's lifetime, so repeated attempts put their keys into the same
	 * params object.
	 */
	private RequestParams params;
	/**
	 * Created lazily on the first logon and reused after that; both the success and error
	 * callbacks dismiss it.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Local record that validInputContent fills with the name and hashes, and the login callback
	 * completes with server fields before it goes into the database.
	 */
	private User mUser;
	private UserDao mUserDao;
	/**
	 * Name of the calling screen, taken from the "from" extra; it chooses extras and flags on the
	 * way to MainActivity_.
	 */
	private String from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		initView();
		initData();
		// Registering under this key lets closeAllActivity on a successful login reach this
		// activity as well.
		ActivityTaskManager.getInstance().putActivity("LoginActivity", this);
	}

	private void initView() {
		mEtUsername = (EditText) findViewById(R.id.username);
		mEtPassword = (EditText) findViewById(R.id.password);
		mBtnLogin = (Button) findViewById(R.id.btn_login);
		mBtnRegister = (TextView) findViewById(R.id.btn_register);
		// Any edit to the user name clears the password field; see the watcher below.
		mEtUsername.addTextChangedListener(watcher);
		mBtnLogin.setOnClickListener(btnClickListener);
		mBtnRegister.setOnClickListener(btnClickListener);
		findViewById(R.id.btnNavBack).setOnClickListener(btnClickListener);
	}

	private void initData() {
		from = getIntent().getStringExtra("from");
		SharedPreferences sp = getSharedPreferences("user", 0);
		// Mode 0 is MODE_PRIVATE; an empty string is the default when nothing was saved yet.
		String username = sp.getString("username", "");
		// This setText fires the watcher registered in initView, which empties the password field.
		mEtUsername.setText(username);
		String password = sp.getString("password", "");
		// The password has to be restored after the user name, or the watcher would wipe it.
		mEtPassword.setText(password);
		params = new RequestParams();
		mUserDao = new UserDao(this);
		mUser = new User();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}

	/**
	 * Called only after a successful login, so the next launch prefills the fields with the last
	 * credentials that worked.
	 */
	private void remeberUser() {
		SharedPreferences sp = getSharedPreferences("user", 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("username", mEtUsername.getText().toString());
		editor.putString("password", mEtPassword.getText().toString());
		editor.commit();
	}

	private void start(Class cls, boolean isKill) {
		Intent intent = new Intent(this, cls);
		this.startActivity(intent);
		if (isKill)
			finish();
	}

	private android.view.View.OnClickListener btnClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// The keyboard is hidden before any of the three actions runs.
			hideIMM();
			switch (arg0.getId()) {
			case R.id.btn_login:
				MobclickAgent.onEvent(LoginActivity.this, "login_go");
				login();
				break;
			case R.id.btn_register:
				MobclickAgent.onEvent(LoginActivity.this, "login_register");
				start(RegisterActivity.class, false);
				break;
			case R.id.btnNavBack:
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		hideIMM();
		return super.onTouchEvent(event);
	}

	private void hideIMM() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(this.getCurrentFocus()
					.getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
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

		// Prevents a remembered password from being sent with a different user name.
		@Override
		public void afterTextChanged(Editable s) {
			mEtPassword.setText("");
		}
	};

	private void login() {
		// Without a connection the user gets a dialog and no request is made.
		if (!NetWorkUtil.isNetworkConnected(this)) {
			new AlertDialog.Builder(LoginActivity.this)
					.setTitle(getString(R.string.notify))
					.setMessage(R.string.error_nonet)
					.setPositiveButton(getString(R.string.ok), null).show();
			return;
		}
		if (validInputContent()) {
			/*
			 * 当相关值不为空进行判断，如果存在完全为空，则提示输入完整
			 */
			SharedPreferences sp = getSharedPreferences("3gnotify", 0);
			// The warning appears only on 3G while "_3gnotify" is unset or true. The positive
			// button only closes the dialog; the negative one goes on with the login.
			if (NetWorkUtil.is3G(this)
					&& sp.getBoolean("_3gnotify", true)) {
				new AlertDialog.Builder(this)
						.setTitle(R.string.notify)
						.setMessage(R.string.tip_3gchangeonlogining)
						.setPositiveButton(R.string.cancel, null)
						.setNegativeButton(R.string.logincontinue,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int whichButton) {
										logon();
									}
								}).show();
			} else {
				logon();
			}
		}
	}

	private void logon() {
		/*
		 * 在此处登录账号
		 */

		params.put("machineSign", UUIDUtil.getDeviceUUID(LoginActivity.this));
		// NetWork sets its user agent here, before login issues the request.
		NetWork.getInstance().addUserAgent();
		NetWork.getInstance().login(params, new CallBackListener() {

			@Override
			public void onComplete(Object obj, String methodName) {
				try {
					// Here the reply arrives as a String and is parsed. A missing resultCode,
					// userId, t or checked makes getInt/getLong throw JSONException and lands in
					// the catch. A missing accessToken yields an empty string from optString.
					JSONObject jsonObject = new JSONObject((String) obj);
					jsonObject.getInt("resultCode");
					int userId = jsonObject.getInt("userId");
					long t = jsonObject.getLong("t");
					int checked = jsonObject.getInt("checked");
					String accessToken = jsonObject.optString("accessToken");

					User curUser = new User();
					curUser.setUid(userId);
					curUser.setT(t);
					curUser.setChecked(checked);
					curUser.setAccessToken(accessToken);
					// The logged-in user becomes global state for the other screens.
					GlobalModel.getInstance().setUser(curUser);

					MyApplication myApplication = (MyApplication) getApplication();
					myApplication.setRefresh(true);
					GlobalModel.getInstance().setmLoginType(1);
					/*
					 * 插入数据库DB
					 */
					mUser.setUid(userId);
					mUser.setAccessToken(accessToken);
					mUser.setT(t);
					mUser.setChecked(checked);
					mUserDao.insertUser(mUser);
					/*
					 * 保存accessToken
					 */
					SharedPreferences sharedPreferences = getSharedPreferences(
							"accessToken", MODE_PRIVATE);
					// The token goes to its own "accessToken" file and again, together with uid, t
					// and checked as strings, to "currentUser".
					sharedPreferences.edit()
							.putString("accessToken", accessToken).commit();

					SharedPreferences prefs = getSharedPreferences(
							"currentUser", 0);
					// remember current info
					SharedPreferences.Editor prefsEditor = prefs.edit();
					prefsEditor.putString("uid", String.valueOf(userId));
					prefsEditor.putString("t", String.valueOf(t));
					prefsEditor.putString("checked", String.valueOf(checked));
					prefsEditor.putString("accessToken", accessToken);
					prefsEditor.commit();

					remeberUser();

					// With action == 0 the caller only wanted a login, so the activity closes back
					// to it. With no extra the default is -1, which takes the full navigation
					// branch.
					if (getIntent().getIntExtra("action", -1) == 0) {

						progressDialog.dismiss();

						finish();

					} else {

						TagManager.getInstance(LoginActivity.this)
								.getDataLayer()
								.push("userId", userId + "");

						Intent intent = new Intent(LoginActivity.this,
								MainActivity_.class);
						intent.putExtra("from", "LoginActivity");

						// A login that follows registration asks MainActivity_ to open the
						// free-listen target.
						if (from != null
								&& "RegisterSuccessActivity".equals(from)) {
							intent.putExtra("to", "freelisten");
						}

						/*
						 * 判断我的课程页面
						 */
						if (from != null
								&& "MyCourseActivity".equals(from)) {
							// The fromCourse flag is persisted in its own preference file rather
							// than passed in the intent.
							SharedPreferences preferences = getSharedPreferences(
									"fromCourse", MODE_PRIVATE);
							preferences.edit()
									.putBoolean("fromCourse", true).commit();
						}
						if (from != null) {
							myApplication.setFrom(from);
						}

						// Closes every activity registered with ActivityTaskManager, this one
						// included, before MainActivity_ is shown.
						ActivityTaskManager.getInstance().closeAllActivity();

						CommonUtils
								.getSharedPrefenceValue(LoginActivity.this,
										"common").edit()
								.putBoolean("afterlogin", true).commit();

						GlobalModel.getInstance().setRefresh(true);
						// getiInstance is called before the static refresh flag is set.
						LocalCourseActivity.getiInstance();
						LocalCourseActivity.refresh = true;
						finish();
						progressDialog.dismiss();

					}
				} catch (JSONException e) {
					// A reply that is not valid JSON, or lacks a required key, is reported as a
					// network error.
					Toast.makeText(LoginActivity.this,
							getString(R.string.networkerror), Toast.LENGTH_LONG)
							.show();
					progressDialog.dismiss();
				}
			}

			@Override
			public void onError(Object errorMsg, String methodName) {
			}

			@Override
			public void onError(Object errorMsg) {
				Toast.makeText(LoginActivity.this,
						getString(R.string.networkerror), Toast.LENGTH_LONG)
						.show();
				progressDialog.dismiss();
			}
		});
		// The request is already under way when the dialog appears. ProgressDialog.show creates
		// and shows it, and later attempts reuse the same dialog.
		if (progressDialog == null)
			progressDialog = ProgressDialog.show(this, null,
					getString(R.string.loginwait), true);
		progressDialog.show();
	}

	/*
	 * 验证字符串 为空或null则返回false,否则返回true
	 */
	private boolean validInputContent() {
		// Checks the user name first, then the password; only the first empty field gets focus and
		// the dialog. If both are filled, it prepares the request and the local user. For example,
		// with salt "a1b2" and password "pw", params gets md5Hex("pw") and mUser.password gets
		// md5Hex("a1b2pw").
		boolean valid = false;
		String username = mEtUsername.getText().toString();
		String password = mEtPassword.getText().toString();
		View failView = null;
		/*
		 * 对空值进行判断 如果存在空值，提示用户输入完整信息
		 */
		if (StringUtils.isEmpty(username)) {
			failView = mEtUsername;
		} else if (StringUtils.isEmpty(password)) {
			failView = mEtPassword;
		}

		if (failView != null) {
			failView.setFocusable(true);
			// Focus moves to the empty field and the soft keyboard is toggled so the user can type
			// right away.
			failView.requestFocus();
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			new AlertDialog.Builder(LoginActivity.this)
					.setTitle(getString(R.string.notify))
					.setMessage(R.string.notifynull)
					.setPositiveButton(getString(R.string.ok), null).show();
		} else {
			// The server receives only this hex digest of the password; mUser keeps the same value
			// as pwd.
			String pwd = CryptoUtil.md5HexDigest(password, null);
			params.put("userName", username);
			params.put("password", pwd);
			mUser.setName(username);
			mUser.setPwd(pwd);
			// The 4-character random salt is stored with the user, so the salted hash can be
			// recomputed from it.
			String salt = StringUtils.getRandomString(4);
			mUser.setSalt(salt);
			mUser.setPassword(CryptoUtil.md5HexDigest(salt + password, null));
			valid = true;
		}
		return valid;
	}
}
