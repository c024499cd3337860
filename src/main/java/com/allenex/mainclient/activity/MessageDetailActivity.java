/*
 * Shows one message handed over through MyApplication by MessageCenterActivity and asks the server
 * to mark it read. initData takes the message, clears it from MyApplication, fills the title and
 * time and renders the content as HTML in a WebView. It then sends the read request with this
 * activity as the callback. Only a successful reply puts the message, now in state 1, back into
 * MyApplication, and the message center applies it to its row in onResume.
 */
package com.allenex.mainclient.activity;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.allenex.mainclient.domain.Message;
import com.allenex.mainclient.network.NetWork;
import com.allenex.mainclient.phone.BaseActivity;
import com.allenex.mainclient.phone.MyApplication;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.util.CommonUtils;
import com.allenex.mainclient.util.DateUtils;
import com.allenex.mainclient.view.NavigationBar;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageDetailActivity extends BaseActivity {
	private NavigationBar navbar;
	private TextView mCourseName;
	private TextView mSystemMs;
	private TextView mMessageTime;
	private WebView wv;	
	static final String mimeType = "text/html";
	static final String encoding = "utf-8";
	private Message message;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messagadetail_layout);
		initView();
		initContrl();
		initData();

	}

	private void initData() {
		MyApplication myApplication = (MyApplication)getApplication();
		message = myApplication.getMessage();
		// If no message was handed over, the screen closes at once.
		if (message == null) {
			finish();
			return;
		}
		// Cleared so that the message center sees a message only when the read sync succeeds.
		myApplication.setMessage(null);
		mCourseName.setText(message.getTitle());
		mMessageTime.setText(DateUtils.getTime(message.getCreateDate()));
		// The content is wrapped in a minimal html/body document and loaded with an empty base URL
		// and UTF-8.
		String content = "<html ><body>" + message.getContent() + "</body></html>";
		wv.loadDataWithBaseURL("", content, mimeType, encoding,"");
		sychronizedState(message);
		// Marks the local copy read straight away; the server reply arrives later in onComplete.
		message.setState(1);
		
	}
	/**
	 * 同步消息设置成已读
	 * @param message
	 */
	private void sychronizedState(Message message) {
		RequestParams netWorkParams = new RequestParams();
		// The message's uid is sent as the "id" parameter.
		netWorkParams.put("id", String.valueOf(message.getUid()));
		NetWork.getInstance().sychronizedState(netWorkParams, this);
		
	}

	@Override
	public void initView() {
		navbar = (NavigationBar) findViewById(R.id.navbar);
		mCourseName = (TextView) findViewById(R.id.message_titile);
		mSystemMs = (TextView) findViewById(R.id.messagedetail_sysms);
		mMessageTime = (TextView) findViewById(R.id.messagedetail_time);
		wv = (WebView) findViewById(R.id.wv);
		// Caching is turned off, and JavaScript and zoom are turned on for the rendered content.
		wv.getSettings().setAppCacheEnabled(false);
		wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		wv.getSettings().setDefaultTextEncodingName("UTF-8");
		wv.setWebChromeClient(new WebChromeClient());
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setSupportZoom(true);
		wv.setBackgroundColor(getResources().getColor(R.color.color_background));
		navbar.setTitleText("消息中心");

	}

	@Override
	public void initContrl() {

	}

	@Override
	public void onComplete(Object obj, String methodName) {
		super.onComplete(obj, methodName);
		try {
			JSONObject jsonObject = (JSONObject)obj;
			// On result 1 the read message goes back into MyApplication for the list to pick up.
			if (jsonObject.getInt("result") == 1) {
				message.setState(1);
				MyApplication myApplication = (MyApplication)getApplication();
				myApplication.setMessage(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onError(Object errorMsg) {
		super.onError(errorMsg);
		// On failure the message is not returned to MyApplication, so the list keeps its old row.
		CommonUtils.showToast(this, "同步数据失败");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
