/*
 * Registers a new account from five fields: username, password, phone, SMS code and email. Sending
 * the code checks the phone number, asks the server for a code, keeps the code from the reply and
 * runs a 60-second countdown on the send button through mHandler. Registering first runs
 * validInputContent, which checks the fields in order, comparing the typed code with the kept one,
 * and fills the shared request params and the data bundle. register then posts params and, on
 * success, opens RegisterSuccessActivity with the username and password. A code must therefore
 * have been fetched on this screen before registration can pass validation.
 */
package com.allenex.mainclient.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.allenex.mainclient.network.CallBackListener;
import com.allenex.mainclient.network.NetWork;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.util.ActivityTaskManager;
import com.allenex.mainclient.util.NetWorkUtil;
import com.allenex.mainclient.util.StringUtils;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity {
    /* 设置所有正则限制 */
    private static final String USERNAME = "^[A-Za-z0-9\u4e00-\u9fa5]+$";
    /**
     * Eleven digits: 1, then 3, 4, 5 or 8, then one digit and eight more.
     */
    private static final String PHONE = "^1[3458][0-9]\\d{8}$";
    private static final String EMAIL = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";

    private Button mBtnRegister, mBtnSend, mBtnHide;
    private EditText mEtUsername, mEtPassword, mEtPhone, mEtCode, mEtEmail;
    /**
     * code is the verification code from the server reply, null until a send succeeds; resend is
     * the resend label plus a trailing space.
     */
    private String code,second,resend;
    private ProgressDialog progressDialog;
    /**
     * Shared by send() and validInputContent(), so the type entry put while sending the code is
     * still present when registering.
     */
    private RequestParams params;//注册接口用到的参数
    /**
     * Carries the username and password to RegisterSuccessActivity.
     */
    private Bundle data;
    private static final String TAG = "RegisterActivity";
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_layout);
        initView();
        // Registers this activity with ActivityTaskManager under the key "RegisterActivity".
        ActivityTaskManager.getInstance().putActivity("RegisterActivity", this);
    }

    private void initView() {
        mEtUsername = (EditText) findViewById(R.id.rusername);
        mEtPassword = (EditText) findViewById(R.id.rpassword);
        // The password starts out visible; hide() switches between this type and the masked one.
        mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        mEtPhone = (EditText) findViewById(R.id.phone);
        mEtCode = (EditText) findViewById(R.id.code);
        mEtEmail = (EditText) findViewById(R.id.email);
        mBtnRegister = (Button) findViewById(R.id.registernow);
        mBtnSend = (Button) findViewById(R.id.send);
        mBtnHide = (Button) findViewById(R.id.hide);
        mBtnRegister.setOnClickListener(btnClickListener);
        findViewById(R.id.btnNavBack).setOnClickListener(btnClickListener);
        mBtnSend.setOnClickListener(btnClickListener);
        mBtnHide.setOnClickListener(btnClickListener);
        // The trailing space makes countdown texts read as label, space, seconds; send() compares
        // the button text with this exact string to detect a resend.
        resend = getString(R.string.resend)+" ";
        second = getString(R.string.second);
        params = new RequestParams();
        data = new Bundle();
    }

    private View.OnClickListener btnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.btnNavBack:
                finish();
                break;
            case R.id.registernow:
                // Both network actions check connectivity first and only show a notice when
                // offline.
                if (!NetWorkUtil.isNetworkConnected(RegisterActivity.this)) {
                    new AlertDialog.Builder(RegisterActivity.this).setTitle("提示")
                            .setMessage("请您连接网络").setPositiveButton("确定", null).show();
                } else {
                    register();
                    MobclickAgent.onEvent(RegisterActivity.this, "register_go");
                }
                break;
            case R.id.send:
                if (!NetWorkUtil.isNetworkConnected(RegisterActivity.this)) {
                    new AlertDialog.Builder(RegisterActivity.this).setTitle("提示")
                    .setMessage("请您连接网络").setPositiveButton("确定", null).show();
                } else {
                    send();
                }
                break;
            case R.id.hide:
                hide();
                break;
            default:
                break;
            }
        }
    };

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
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity hides the soft keyboard if the input method is
        // active.
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 2);
        }
        return super.onTouchEvent(event);
    }
    
    private void register() {
        // Nothing is sent when validation fails; validInputContent has already shown the reason.
        if (validInputContent()) {
            NetWork.getInstance().register(params, new CallBackListener() {
                @Override
                public void onComplete(Object object, String methodName) {
                    try {
                        JSONObject jo = new JSONObject((String) object);
                        int result = jo.getInt("result");
                        int reason = jo.getInt("reason");
                        int notify = 0;
                        // reason is checked before result, so reason 1, 3 or 4 shows its own
                        // message even if result is 1; other reasons fall back to result != 1, so
                        // result 0 with reason 2 gives registerfail.
                        if (reason == 1) {
                            notify = R.string.userexist;
                        } else if (reason == 3) {
                            notify = R.string.codetimeout;
                        } else if (reason == 4) {
                            notify = R.string.sensitiveword;
                        } else if (result != 1) { // 注册失败
                            notify = R.string.registerfail;
                        }
                        // notify stays 0 only on success, which opens the success screen with data
                        // and finishes; the progress dialog is still dismissed after the try
                        // block.
                        if (notify != 0) {
                            Toast.makeText(RegisterActivity.this,notify, Toast.LENGTH_LONG).show();
                            progressDialog.dismiss();
                            return;
                        } 
                        Intent intent = new Intent(RegisterActivity.this, RegisterSuccessActivity.class);
                        intent.putExtras(data);
                        startActivity(intent);
                        finish();
                    } catch (JSONException e) {
                    	Log.e(TAG, e.getMessage());
                        Toast.makeText(RegisterActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    progressDialog.dismiss();
                }

                @Override
                public void onError(Object object, String methodName) {
                }

                @Override
                public void onError(Object object) {
                    Toast.makeText(RegisterActivity.this,
                            getString(R.string.networkerror), Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
            });
            // The dialog is created on first use, reused afterwards, and shown after the request
            // has been issued.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.registerwait));
            }
            progressDialog.show();
        }
    }

    private void send() {
        // The button is disabled at once and is re-enabled only by an error path, by closing a
        // phone-number notice, or by the countdown reaching 0.
        mBtnSend.setEnabled(false);
        String phone = mEtPhone.getText().toString();
        int result = 0;
        if (StringUtils.isEmpty(phone)) {
            result = R.string.notifyphonenull;
        } else if (!phone.matches(PHONE)) {
            result = R.string.notifyphoneerror;
        }
        if (result != 0) {// 提示
            new AlertDialog.Builder(RegisterActivity.this)
                    .setTitle(getString(R.string.notify))
                    .setMessage(result)
                    .setPositiveButton(getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    mBtnSend.setEnabled(true);
                                }
                            }).show();
        }else {
            params.put("phoneNumber", phone);
            // type is "1" when the button shows exactly the resend label, which it does after a
            // countdown has ended, and "0" for the first send.
            if (resend.equals(mBtnSend.getText())) {
                params.put("type","1");
            }else {
                params.put("type","0");
            }
            Toast.makeText(RegisterActivity.this, R.string.sendwait, Toast.LENGTH_LONG).show();
            NetWork.getInstance().getMobileVaildCode(params, new CallBackListener() {
                @Override
                public void onComplete(Object object, String methodName) {
                    try {
                        JSONObject jo = new JSONObject((String) object);
                        int result = jo.getInt("result");
                        if (result == 0) {// 失败
                            Toast.makeText(RegisterActivity.this, R.string.senderror, Toast.LENGTH_LONG).show();
                            mBtnSend.setEnabled(true);
                        } else {// 成功
                            Toast.makeText(RegisterActivity.this, R.string.sendsuccess, Toast.LENGTH_LONG).show();
                            // The code from the reply is kept so validInputContent can compare it
                            // with what the user types.
                            code = jo.getString("code");
                            mBtnSend.setBackgroundResource(R.drawable.resend);
                            mBtnSend.setTextColor(getResources().getColor(R.color.font_grey));
                            // The countdown thread posts the values 59 down to 0, one second
                            // apart; an interrupt ends the loop early.
                            new Thread() {
                                public void run() {
                                    for (int i = 59; i >= 0; i--) {
                                        try {
                                            mHandler.sendEmptyMessage(i);
                                            sleep(1000);
                                        } catch (InterruptedException e) {
                                            break;
                                        }
                                    }
                                }
                            }.start();
                        }    
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage());
                        Toast.makeText(RegisterActivity.this, R.string.senderror, Toast.LENGTH_LONG).show();
                        mBtnSend.setEnabled(true);
                    }
                }
                
                @Override
                public void onError(Object object) {
                    Toast.makeText(RegisterActivity.this, R.string.networkerror, Toast.LENGTH_LONG).show();
                    mBtnSend.setEnabled(true);
                }

                @Override
                public void onError(Object object, String methodName) {
                }
            });
            
            
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 0 restores the send look and re-enables the button with the plain resend label; any
            // other value shows the label followed by the seconds left, for example the label plus
            // 42.
            if(msg.what==0){
                mBtnSend.setBackgroundResource(R.drawable.send);
                mBtnSend.setText(resend);
                mBtnSend.setTextColor(getResources().getColor(R.color.font_red));
                mBtnSend.setEnabled(true);
            }else{
                mBtnSend.setText(resend + msg.what );
            }
        }
    };

    private void hide() {
        // 145 is TYPE_CLASS_TEXT (1) plus TYPE_TEXT_VARIATION_VISIBLE_PASSWORD (144), the visible
        // type set in initView, so a visible password gets masked and a masked one becomes
        // visible.
        if (mEtPassword.getInputType() == 145) { // 隐藏
            mBtnHide.setText(R.string.show);
            mBtnHide.setTextColor(getResources().getColor(R.color.font_red));
            mBtnHide.setBackgroundResource(R.drawable.show);
            mEtPassword
                    .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {// 显示
            mBtnHide.setText(R.string.hide);
            mBtnHide.setTextColor(getResources().getColor(R.color.font_black));
            mBtnHide.setBackgroundResource(R.drawable.hide);
            mEtPassword
                    .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
    }

    private boolean validInputContent() {
        boolean validFlag = false;
        String username = mEtUsername.getText().toString();
        int usernamelen = 0;
        // Length is counted in GB2312 bytes, where common Chinese characters take two bytes: two
        // Chinese characters give 4 and pass the minimum, while "abc" gives 3 and fails. If the
        // charset is unsupported the length stays 0 and any non-empty name is rejected.
        try {
            usernamelen = username.getBytes("gb2312").length;
        } catch (UnsupportedEncodingException e) {
        }
        String password = mEtPassword.getText().toString();
        int passwordlen = password.length();
        String phone = mEtPhone.getText().toString();
        String code = mEtCode.getText().toString();
        String email = mEtEmail.getText().toString();
        int result = 0;
        View view = null;
        // The first failing check, in field order, picks both the message and the view to focus;
        // for example, an empty username is reported even when every other field is also wrong.
        if (StringUtils.isEmpty(username)) {
            result = R.string.notifyusernamenull;
            view = mEtUsername;
        } else if (usernamelen < 4 || !username.matches(USERNAME)) {
            result = R.string.notifyusernameerror;
            view = mEtUsername;
        } else if (StringUtils.isEmpty(password)) {
            result = R.string.notifypasswordnull;
            view = mEtPassword;
        } else if (passwordlen < 4) {
            result = R.string.notifypassworderror;
            view = mEtPassword;
        } else if (StringUtils.isEmpty(phone)) {
            result = R.string.notifyphonenull;
            view = mEtPhone;
        } else if (!phone.matches(PHONE)) {
            result = R.string.notifyphoneerror;
            view = mEtPhone;
        } else if (StringUtils.isEmpty(code)) {
            result = R.string.notifycodenull;
            view = mEtCode;
        } else if (this.code == null || !this.code.equals(code)){
            result = R.string.notifycodeerror;
            view = mEtCode;
        } else if (StringUtils.isEmpty(email)) {
            result = R.string.notifyemailnull;
            view = mEtEmail;
        } else if (!email.matches(EMAIL)) {
            result = R.string.notifyemailerror;
            view = mEtEmail;
        } else {
            validFlag = true;
        }

        // On failure the offending field takes focus, the keyboard is toggled only when the input
        // method is not active, and the reason is shown.
        if (!validFlag) {
            view.setFocusable(true);
            view.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (!imm.isActive()) {
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
            // 提示
            new AlertDialog.Builder(RegisterActivity.this)
                    .setTitle(getString(R.string.notify))
                    .setMessage(result)
                    .setPositiveButton(getString(R.string.ok), null).show();
            return false;
        }else{
            // Only valid input reaches params and data, which register() and the success screen
            // then use; phoneNumber overwrites the value put by send().
            params.put("userName", username);
            params.put("password", password);
            params.put("phoneNumber", phone);
            params.put("email", email);
            params.put("mobileCode", code);
            data.putString("username",username);
            data.putString("password",password);
            return true;
        }
    }
}
