package com.allenex.mainclient.phone;

import android.app.TabActivity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.allenex.mainclient.activity.HomeActivity;
import com.allenex.mainclient.activity.LocalCourseActivity;
import com.allenex.mainclient.activity.MyClassRoomActivity;
import com.allenex.mainclient.activity.PersonalCenterActivity;
import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.util.DoubleBack;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

/**
 * Main screen: four tabs (home, my classroom, local courses, personal centre) switched by the
 * bottom radio buttons. Back twice exits the app.
 */
@EActivity(R.layout.main)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class MainActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener {
	public final static String TAB_HOME = "home";
	public final static String TAB_CLASSROOM = "classroom";
	public final static String TAB_LOCAL = "local";
	public final static String TAB_PERSONAL = "personal";

	@ViewById(android.R.id.tabhost)
	protected TabHost mTabHost;
	@ViewById(R.id.main_tab_radio)
	RadioGroup mRadioGroup;

	/** "freelisten" after registering, "LoginActivity" after a login: both open the home tab. */
	@Extra
	String to;
	@Extra
	String from;

	@AfterViews
	protected void settingViews() {
		addTab(TAB_HOME, HomeActivity.class);
		addTab(TAB_CLASSROOM, MyClassRoomActivity.class);
		addTab(TAB_LOCAL, LocalCourseActivity.class);
		addTab(TAB_PERSONAL, PersonalCenterActivity.class);
		mRadioGroup.setOnCheckedChangeListener(this);
		onCheckedChanged(mRadioGroup, R.id.radio_home);
	}

	private void addTab(String tag, Class<?> cls) {
		mTabHost.addTab(mTabHost.newTabSpec(tag).setIndicator(tag).setContent(new Intent(this, cls)));
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
			RadioButton r = (RadioButton) mRadioGroup.getChildAt(i);
			r.setTextColor(getResources().getColor(r.getId() == checkedId ? R.color.font_red : R.color.grey));
		}
		switch (checkedId) {
			case R.id.radio_home:
				mTabHost.setCurrentTabByTag(TAB_HOME);
				break;
			case R.id.radio_classroom:
				mTabHost.setCurrentTabByTag(TAB_CLASSROOM);
				break;
			case R.id.radio_local:
				mTabHost.setCurrentTabByTag(TAB_LOCAL);
				break;
			case R.id.radio_personal:
				mTabHost.setCurrentTabByTag(TAB_PERSONAL);
				break;
		}
	}

	/** The screen on which network changes are announced (Switch3GReceiver). */
	@Override
	protected void onResume() {
		super.onResume();
		GlobalModel.getInstance().setCurrentActivity(this);
	}

	/** The back key reaches the tab's activity first, so it is taken here. */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				DoubleBack.doubleBackHanlder(this, KeyEvent.KEYCODE_BACK);
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
