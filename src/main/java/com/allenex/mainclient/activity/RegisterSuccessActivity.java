/*
 * Shows the screen that follows registration, where one button logs the new account in. initData
 * reads the username and password from the launching intent. It fills the request params with an
 * MD5 of the password and builds a local User with a random four-character salt and a salted hash.
 * A click calls login. When online, it adds the device id, sends the request and shows a progress
 * dialog. A good reply fills the global user, saves the local user through UserDao and
 * preferences, and opens the main screen. When offline, a dialog leads back to LoginActivity.
 */
package com.allenex.mainclient.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.allenex.mainclient.dao.UserDao;
import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.domain.User;
import com.allenex.mainclient.network.CallBackListener;
import com.allenex.mainclient.network.NetWork;
import com.allenex.mainclient.phone.MainActivity_;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.util.ActivityTaskManager;
import com.allenex.mainclient.util.CryptoUtil;
import com.allenex.mainclient.util.NetWorkUtil;
import com.allenex.mainclient.util.StringUtils;
import com.allenex.mainclient.util.UUIDUtil;
import com.google.android.gms.tagmanager.TagManager;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册成功
 * 
 */
public class RegisterSuccessActivity extends Activity {

	private static final String TAG = "RegisterSuccessActivity";

	private Button mBtnLogin;

	private RequestParams params;

	private String username;

	private String password;

	private UserDao mDao;

	private User mUser;

	private ProgressDialog progressDialog;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_success);
		// initView must run before initData, because initData writes into the params object that
		// initView creates.
		initView();
		initData();
		ActivityTaskManager.getInstance().putActivity("RegisterSuccessActivity",
				RegisterSuccessActivity.this);
	}

	private void initView() {
		mBtnLogin = (Button) findViewById(R.id.loginnow);
		mBtnLogin.setOnClickListener(btnClickListener);
		params = new RequestParams();
	}

	private void initData() {
		Intent data = getIntent();
		username = data.getStringExtra("username");
		password = data.getStringExtra("password");
		// This digest is used twice: it goes to the server as "password" and is stored on the
		// local user as pwd.
		String pwd = CryptoUtil.md5HexDigest(password, null);
		params.put("userName", username);
		params.put("password", pwd);

		mDao = new UserDao(RegisterSuccessActivity.this);
		mUser = new User();
		mUser.setName(username);
		// The stored hash puts the salt in front of the plain password before hashing. For
		// example, salt "aB3x" and password "pw" give md5("aB3xpw").
		String salt = StringUtils.getRandomString(4);
		mUser.setSalt(salt);
		mUser.setPassword(CryptoUtil.md5HexDigest(salt + password, null));
		mUser.setPwd(pwd);
	}

	private void login() {
		if (!NetWorkUtil.isNetworkConnected(RegisterSuccessActivity.this)) {
			new AlertDialog.Builder(RegisterSuccessActivity.this)
					.setTitle(getString(R.string.notify)).setMessage("请您连接网络")
					.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(
									RegisterSuccessActivity.this,
									LoginActivity.class);
							startActivity(intent);
							finish();
						}
					}).show();
		} else {
			// The device id is put again on every attempt. RequestParams keeps one value per key,
			// so a second click replaces it rather than adding a duplicate.
			params.put("machineSign", UUIDUtil.getDeviceUUID(this));
			NetWork.getInstance().addUserAgent();
			NetWork.getInstance().login(params, new CallBackListener() {
				@Override
				public void onComplete(Object object, String methodName) {
					try {
						// The reply is expected as a JSON string. When mCodeFlag is 0, a toast
						// shows logintimeerror, the dialog closes and the user stays on this
						// screen. Any other flag value goes on to read the account.
						JSONObject jo = new JSONObject((String) object);
						int mflag = jo.getInt("mCodeFlag");
						int notify = 0;
						if (mflag == 0) {
							notify = R.string.logintimeerror;
						}
						if (notify != 0) {
							Toast.makeText(RegisterSuccessActivity.this, notify,
									Toast.LENGTH_LONG).show();
							progressDialog.dismiss();
							return;
						}
						// getInt and getLong throw JSONException when a key is missing, which is
						// logged, and control still falls through to open the main screen. A
						// missing accessToken instead becomes an empty string through optString.
						int uid = jo.getInt("userId");
						long t = jo.getLong("t");
						int checked = jo.getInt("checked");
						String accessToken = jo.optString("accessToken");
						User user = new User();
						user.setUid(uid);
						user.setT(t);
						user.setChecked(checked);
						user.setAccessToken(accessToken);
						// The global user carries only the server values (id, t, checked, token),
						// and login type 1 is recorded with it.
						GlobalModel.getInstance().setUser(user);
						GlobalModel.getInstance().setmLoginType(1);
						// 把用户ID推送到Tag数据层
						TagManager tagManager = TagManager.getInstance(RegisterSuccessActivity.this);
						tagManager.getDataLayer().push("userID", "" + uid);

						// The same server values are copied onto the salted user built in initData
						// before it is inserted, so the local row holds both hashes and the token.
						mUser.setUid(uid);
						mUser.setAccessToken(accessToken);
						mUser.setT(t);
						mUser.setChecked(checked);
						mDao.insertUser(mUser);
						remeberUser();

						// The token is also kept alone in its own preferences file, named
						// "accessToken".
						SharedPreferences sp1 = getSharedPreferences("accessToken", MODE_PRIVATE);
						sp1.edit().putString("accessToken", accessToken)
								.commit();
					} catch (JSONException e) {
						Log.e(TAG, e.getMessage());
					}
					// 跳转至首页
					Intent intent = new Intent(RegisterSuccessActivity.this,
							MainActivity_.class);
					// The main screen receives "to" = "freelisten" as its starting destination.
					intent.putExtra("to", "freelisten");
					startActivity(intent);
					finish();
					progressDialog.dismiss();
				}

				@Override
				public void onError(Object object) {
					Toast.makeText(RegisterSuccessActivity.this, getString(R.string.notifynet), Toast.LENGTH_LONG).show();
					progressDialog.dismiss();
				}

				@Override
				public void onError(Object object, String methodName) {

				}
			});
			// The dialog is created once, reused on later clicks, and shown after the request is
			// issued. The callbacks dismiss it.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(RegisterSuccessActivity.this);
				progressDialog.setMessage(getString(R.string.loginwait));
			}
			progressDialog.show();
		}
	}

	private void remeberUser() {
		// The username and password are stored as typed, in the "user" preferences file. commit
		// writes them synchronously.
		SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("username", username);
		editor.putString("password", password);
		editor.commit();
	}

	private View.OnClickListener btnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			login();
		}
	};
}
