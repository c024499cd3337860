/*
 * Hosts three child activities in a tab host and switches between them from three header views.
 * Each header tap calls setButtonState to swap which of that header's two children is visible and
 * which of the three bottom-line markers shows, then selects the matching tab by tag. The tab tags
 * and the TAB_ITEM constants are the same strings, which is what lets setCurrentTabByTag find each
 * tab. onStart and onStop send screen open and close events through the tag-manager utilities.
 */
package com.allenex.mainclient.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.allenex.mainclient.dao.UserDao;
import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.domain.UpdateRemind;
import com.allenex.mainclient.network.CallBackListener;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.tagmanager.Utils;
import com.allenex.mainclient.util.CommonUtils;
import com.allenex.mainclient.view.NavigationBar;

public class UpdateRemindActivity extends TabActivity implements
        OnCheckedChangeListener, CallBackListener, OnClickListener {

    private TabHost mTabHost;
    private RadioGroup mRadioGroup;
    private RadioButton mRadioButton1;
    private RadioButton mRadioButton2;
    private RadioButton mRadioButton3;
    /**
     * These serve both as tab tags and as indicator labels; setCurrentTabByTag can only select a
     * tab whose tag was given to newTabSpec.
     */
    public static final String TAB_ITEM_1 = "tabItem1";
    public static final String TAB_ITEM_2 = "tabItem2";
    public static final String TAB_ITEM_3 = "tabItem3";
    public static final String TAB_ITEM_4 = "tabItem4";
    private String tag = "UpdateRemindActivity";
    private GlobalModel gm;
    private UpdateRemind remind;

    private RelativeLayout update_KeCheng;
    private RelativeLayout update_Test;
    private RelativeLayout update_Relpy;
    private LinearLayout update_KeCheng_L;
    private LinearLayout mBottomLine;
    private UserDao userDao;

    /**
     * Message codes for the handler; only INIT is acted on, and every other code is ignored.
     */
    protected static final int INIT = 0;
    protected static final int NODATE = 1;
    protected static final int NETERROR = 2;

    /**
     * On INIT, closes the progress dialog and moves on to the course updates.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INIT:
                    CommonUtils.closeProgressDialog();
                    gotoUpdateCourse();
                    break;

                default:
                    break;
            }

        }

    };

    private void gotoUpdateCourse() {
        remind.getUpdateCourses();
        Bundle bundle = new Bundle();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.updateremind_layout);
        gm = GlobalModel.getInstance();
        initDao();
        initView();
        initContrl();
    }

    private void initDao() {
        userDao = new UserDao(this);
    }

    private void initContrl() {
        update_KeCheng.setOnClickListener(this);
        update_Test.setOnClickListener(this);
        update_Relpy.setOnClickListener(this);
    }

    /**
     * Looks up views by id, so it must run after setContentView and before initContrl uses these
     * fields.
     */
    public void initView() {
        update_KeCheng = (RelativeLayout) findViewById(R.id.update_kecheng);
        update_Test = (RelativeLayout) findViewById(R.id.update_test);
        update_Relpy = (RelativeLayout) findViewById(R.id.update_reply);
        mBottomLine = (LinearLayout) findViewById(R.id.updateremind_bottom_line);
        NavigationBar title = (NavigationBar) findViewById(R.id.navbar);
        title.setTitleText("更新提醒");
        mTabHost = getTabHost();

        // The tags are written out literally here but equal TAB_ITEM_1 to TAB_ITEM_3, which the
        // click handlers pass to setCurrentTabByTag.
        TabHost.TabSpec tab1 = mTabHost.newTabSpec("tabItem1");
        TabHost.TabSpec tab2 = mTabHost.newTabSpec("tabItem2");
        TabHost.TabSpec tab3 = mTabHost.newTabSpec("tabItem3");

        // Each tab runs a whole activity as its content; the question and answer tabs use the
        // subclasses generated by AndroidAnnotations.
        tab1.setIndicator(TAB_ITEM_1).setContent(
                new Intent(this, CourseActivity.class));
        tab2.setIndicator(TAB_ITEM_2).setContent(
                new Intent(this, UpdateQuestionActivity_.class));
        tab3.setIndicator(TAB_ITEM_3).setContent(
                new Intent(this, UpdateAnswerActivity_.class));

        // The first tab added becomes the current one, so the course tab is shown on start.
        mTabHost.addTab(tab1);
        mTabHost.addTab(tab2);
        mTabHost.addTab(tab3);

        // Each header view is expected to hold a LinearLayout whose first two children are an icon
        // and a label; pressing both makes the course header look selected, matching the first
        // tab.
        update_KeCheng_L = (LinearLayout) update_KeCheng.getChildAt(0);
        update_KeCheng_L.getChildAt(0).setPressed(true);
        update_KeCheng_L.getChildAt(1).setPressed(true);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Maps each radio id to its tab tag; any other id changes nothing.
        switch (checkedId) {
            case R.id.updateradio_button1:
                setbackGround(TAB_ITEM_1);
                mTabHost.setCurrentTabByTag(TAB_ITEM_1);
                break;

            case R.id.updateradio_button2:
                setbackGround(TAB_ITEM_2);
                mTabHost.setCurrentTabByTag(TAB_ITEM_2);
                break;
            case R.id.updateradio_button3:
                setbackGround(TAB_ITEM_3);
                mTabHost.setCurrentTabByTag(TAB_ITEM_3);
                break;
            default:
                break;
        }

    }

    /**
     * Selects the tab, then marks the matching header as pressed and shows its marker; the bottom
     * line is expected to hold three children, one per tab.
     */
    private void setbackGround(String currentTabTag) {
        mTabHost.setCurrentTabByTag(currentTabTag);
        if (TAB_ITEM_1.equals(currentTabTag)) {
            ImageView imageView = (ImageView) update_KeCheng_L.getChildAt(0);
            TextView textView = (TextView) update_KeCheng_L.getChildAt(1);
            mBottomLine.getChildAt(0).setVisibility(View.VISIBLE);
            mBottomLine.getChildAt(1).setVisibility(View.INVISIBLE);

        } else if (TAB_ITEM_2.equals(currentTabTag)) {
            LinearLayout update_Test_l = (LinearLayout) update_Test
                    .getChildAt(0);
            update_Test_l.getChildAt(0).setPressed(true);
            update_Test_l.getChildAt(1).setPressed(true);
            mBottomLine.getChildAt(0).setVisibility(View.INVISIBLE);
            mBottomLine.getChildAt(1).setVisibility(View.VISIBLE);
            mBottomLine.getChildAt(2).setVisibility(View.INVISIBLE);
        } else if (TAB_ITEM_3.equals(currentTabTag)) {
            LinearLayout update_Relpy_l = (LinearLayout) update_Relpy
                    .getChildAt(0);
            update_Relpy_l.getChildAt(0).setPressed(true);
            update_Relpy_l.getChildAt(1).setPressed(true);
            mBottomLine.getChildAt(0).setVisibility(View.INVISIBLE);
            mBottomLine.getChildAt(1).setVisibility(View.INVISIBLE);
            mBottomLine.getChildAt(2).setVisibility(View.VISIBLE);
        }

    }

    private void reset() {
        ImageView imageView = (ImageView) update_KeCheng_L.getChildAt(0);
        TextView textView = (TextView) update_KeCheng_L.getChildAt(1);
        imageView.setImageResource(R.drawable.updatealert_middle_tabbar_1);
    }

    /**
     * The three network callback methods ignore every result.
     */
    @Override
    public void onComplete(Object object, String methodName) {

    }

    @Override
    public void onError(Object object) {

    }

    @Override
    public void onError(Object object, String methodName) {

    }

    @Override
    public void onClick(View v) {
        // Header taps update header and marker visibility first, then switch tabs; the index
        // passed is the tab's position counted from 1.
        switch (v.getId()) {
            case R.id.update_kecheng:
                setButtonState(1);
                mTabHost.setCurrentTabByTag(TAB_ITEM_1);
                break;
            case R.id.update_test:
                setButtonState(2);
                mTabHost.setCurrentTabByTag(TAB_ITEM_2);
                break;
            case R.id.update_reply:
                setButtonState(3);
                mTabHost.setCurrentTabByTag(TAB_ITEM_3);
                break;

            default:
                break;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Open and close events use the same screen name, so each visible stretch of this screen is
     * reported as a matching pair.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Utils.pushOpenScreenEvent(this, "PHONE_UPDATE_ALERT_SCREEN");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Utils.pushCloseScreenEvent(this, "PHONE_UPDATE_ALERT_SCREEN");
    }

    /**
     * For the selected header, child 0 is made visible and child 1 hidden; the other two headers
     * get the opposite, and only the selected marker in the bottom line is shown. For example,
     * index 2 shows update_Test's child 0 and hides its child 1, shows child 1 of the other two
     * headers, and shows only bottom-line child 1. Values other than 1 to 3 change nothing.
     */
    public void setButtonState(int index) {
        switch (index) {
            case 1:
                update_KeCheng.getChildAt(0).setVisibility(View.VISIBLE);
                update_Test.getChildAt(0).setVisibility(View.INVISIBLE);
                update_Relpy.getChildAt(0).setVisibility(View.INVISIBLE);
                update_KeCheng.getChildAt(1).setVisibility(View.INVISIBLE);
                update_Test.getChildAt(1).setVisibility(View.VISIBLE);
                update_Relpy.getChildAt(1).setVisibility(View.VISIBLE);
                mBottomLine.getChildAt(0).setVisibility(View.VISIBLE);
                mBottomLine.getChildAt(1).setVisibility(View.INVISIBLE);
                mBottomLine.getChildAt(2).setVisibility(View.INVISIBLE);
                break;
            case 2:
                update_KeCheng.getChildAt(0).setVisibility(View.INVISIBLE);
                update_Test.getChildAt(0).setVisibility(View.VISIBLE);
                update_Relpy.getChildAt(0).setVisibility(View.INVISIBLE);
                update_KeCheng.getChildAt(1).setVisibility(View.VISIBLE);
                update_Test.getChildAt(1).setVisibility(View.INVISIBLE);
                update_Relpy.getChildAt(1).setVisibility(View.VISIBLE);
                mBottomLine.getChildAt(0).setVisibility(View.INVISIBLE);
                mBottomLine.getChildAt(1).setVisibility(View.VISIBLE);
                mBottomLine.getChildAt(2).setVisibility(View.INVISIBLE);
                break;
            case 3:
                update_KeCheng.getChildAt(0).setVisibility(View.INVISIBLE);
                update_Test.getChildAt(0).setVisibility(View.INVISIBLE);
                update_Relpy.getChildAt(0).setVisibility(View.VISIBLE);
                update_KeCheng.getChildAt(1).setVisibility(View.VISIBLE);
                update_Test.getChildAt(1).setVisibility(View.VISIBLE);
                update_Relpy.getChildAt(1).setVisibility(View.INVISIBLE);
                mBottomLine.getChildAt(0).setVisibility(View.INVISIBLE);
                mBottomLine.getChildAt(1).setVisibility(View.INVISIBLE);
                mBottomLine.getChildAt(2).setVisibility(View.VISIBLE);
                break;
        }
    }

}
