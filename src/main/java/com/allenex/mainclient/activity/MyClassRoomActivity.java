/*
 * Shows a menu with three panels: lessons, exams and answers. The answers panel opens its screen
 * directly. The lessons and exam panels go through checkAccessToken. When offline, that method
 * opens the target screen at once. When online, it sends the stored access token and the
 * GlobalModel user id to the server, and opens the screen only when the server accepts them;
 * otherwise it sends the user to the login screen. onResume fills the shared GlobalModel user from
 * the latest stored user, and checkAccessToken later reads that user for its request.
 */
package com.allenex.mainclient.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.allenex.mainclient.dao.UserDao;
import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.domain.User;
import com.allenex.mainclient.network.CallBackListener;
import com.allenex.mainclient.network.NetWork;
import com.allenex.mainclient.phone.BaseActivity2;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.tagmanager.Utils;
import com.allenex.mainclient.util.NetWorkUtil;
import com.allenex.mainclient.view.NavigationBar;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class MyClassRoomActivity extends BaseActivity2 {
	
	private NavigationBar navigationBar;
	private GlobalModel gm;
	private LinearLayout ll_exam,ll_kecheng,ll_answer;
	/**
	 * Only the exam launch in checkAccessToken assigns this field; the other launches use local
	 * variables.
	 */
	private Intent intent;
	/**
	 * Reloaded from the database on every onResume.
	 */
	private User mUser;
	private UserDao userDao;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A singleton, so the user it holds is shared with the other screens.
		gm = GlobalModel.getInstance();
       userDao=new UserDao(this);
	} 

	@Override
	public void setContentLayout() {
		setContentView(R.layout.mycourse2_layout);
		  navigationBar = (NavigationBar) findViewById(R.id.navbar);
	      // Hides the left item of the navigation bar on this screen.
	      navigationBar.setLeftVisible(false);
	}

	@Override
	public void dealLogicBeforeInitView() {
	}

	@Override
	public void initView() {
		ll_exam=(LinearLayout) findViewById(R.id.ll_exam);
		ll_kecheng=(LinearLayout) findViewById(R.id.ll_kecheng);
		ll_answer=(LinearLayout) findViewById(R.id.ll_answer);
		
		// All three panels use this activity as their click listener.
		ll_exam.setOnClickListener(this);
		ll_kecheng.setOnClickListener(this);
		ll_answer.setOnClickListener(this);
		
	}

	@Override
	public void dealLogicAfterInitView() {
		
	}

	@Override
	public void onClickEvent(View v) {
		// The lessons and exam panels first go through the token check, while the answers panel
		// opens with no check at all.
		switch (v.getId()) {
		case R.id.ll_kecheng:
			checkAccessToken(R.id.ll_kecheng);
			break;
		case R.id.ll_exam:
			checkAccessToken(R.id.ll_exam);
			break;
		case R.id.ll_answer:
			Intent intent=new Intent(MyClassRoomActivity.this, AnswerManagerActivity_.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reads the most recent stored user each time the screen returns to the foreground.
		mUser = userDao.getLatestUser();
		// 切换账号，修正gm中用户
		if (gm.getUser() == null && mUser != null) {
			// The stored user is copied in only when gm has none, so a user already in gm is never
			// replaced here.
			gm.setUser(mUser);
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		// The open event here and the close event in onStop use the same screen name, so they form
		// a pair.
		Utils.pushOpenScreenEvent(this, "PHONE_MYCOURSE_SCREEN");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Utils.pushCloseScreenEvent(this, "PHONE_MYCOURSE_SCREEN");
	}
	  /**
	   * id is the clicked view id; only ll_kecheng and ll_exam lead anywhere, and any other id
	   * does nothing in either branch.
	   */
	  private void checkAccessToken(final int id) {
	        //检查网络
	        if (!NetWorkUtil.isNetworkConnected(this)) {
	            // Offline, the screens open with no server check of the token.
	            if (id ==R.id.ll_kecheng) {
	                Intent intent = new Intent(this, MyCourceActicity2.class);
	                startActivity(intent);
	            } else if (id ==R.id.ll_exam ) {
	                intent = new Intent(this, ExamManagerActivity.class);
	                startActivity(intent);
	            }
	        } else {
	            // Token comes from the private "accessToken" preferences file; if it was never
	            // saved it is null and is still added to the request.
	            SharedPreferences accessTokenSahred = getSharedPreferences("accessToken", Context.MODE_PRIVATE);
	            String accessToken = accessTokenSahred.getString("accessToken", null);
	            RequestParams params = new RequestParams();
	            params.put("accessToken", accessToken);
	            // Appending "" turns the numeric uid into the string parameter.
	            params.put("userId", GlobalModel.getInstance().getUser().getUid() + "");
	            NetWork.getInstance().checkAccessToken(params, new CallBackListener() {

	                // Both onError overloads are empty, so a failed request leaves the user on
	                // this screen.
	                @Override
	                public void onError(Object object) {

	                }

	                @Override
	                public void onError(Object object, String methodName) {

	                }

	                @Override
	                public void onComplete(Object object, String methodName) {
	                    try {
	                        // The response is expected as a JSON string; if there is no
	                        // verify_result object, nothing is opened.
	                        JSONObject jo = new JSONObject((String) object);
	                        JSONObject check_result = jo.optJSONObject("verify_result");
	                        if (check_result != null) {
	                            String message = check_result.optString("message");
	                            int code = check_result.optInt("code");
	                            // Code 1 means the token was accepted. Any other code sends the
	                            // user to login with the server message. That includes 0, which
	                            // optInt returns when "code" is missing.
	                            if (code == 1) {
	                                if (id ==R.id.ll_kecheng) {
	                                    // When is3GNotify is true, a dialog asks first. The
	                                    // "continue" button opens the lessons screen and shows a
	                                    // toast; the "cancel" button only resets the login type to
	                                    // 0.
	                                    if (NetWorkUtil.is3GNotify(MyClassRoomActivity.this)) {
	                                        new AlertDialog.Builder(MyClassRoomActivity.this).setTitle(R.string.notify).setMessage(R.string.tip_3gchangeonlogining).setNegativeButton(R.string.logincontinue, new DialogInterface.OnClickListener() {

	                                            @Override
	                                            public void onClick(DialogInterface dialog, int which) {
	                                                Intent intent = new Intent(MyClassRoomActivity.this, MyCourceActicity2.class);
	                                                startActivity(intent);
	                                                Toast.makeText(MyClassRoomActivity.this, R.string.loginonline, Toast.LENGTH_LONG).show();
	                                            }
	                                        }).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {

	                                            @Override
	                                            public void onClick(DialogInterface dialog, int which) {
	                                                GlobalModel.getInstance().setmLoginType(0);
	                                            }
	                                        }).show();

	                                    } else {
	                                        Intent intent = new Intent(MyClassRoomActivity.this, MyCourceActicity2.class);
	                                        startActivity(intent);
	                                    }
	                                } else if (id ==R.id.ll_exam) {
	                                    MyClassRoomActivity.this.intent = new Intent(MyClassRoomActivity.this, ExamManagerActivity.class);
	                                    startActivity(MyClassRoomActivity.this.intent);
	                                }
	                            } else {
	                                Intent intent = new Intent(MyClassRoomActivity.this, LoginActivity.class);
	                                // The "from" extra tells LoginActivity which screen sent the
	                                // user there.
	                                intent.putExtra("from", "MyCourseActivity");
	                                startActivity(intent);
	                                Toast.makeText(MyClassRoomActivity.this, message, Toast.LENGTH_LONG).show();
	                            }

	                        }
	                    } catch (JSONException e) {
	                        // A malformed response is only printed, and no screen opens.
	                        e.printStackTrace();
	                    }
	                }

	            });
	        }
	    }
	 
	 
}
