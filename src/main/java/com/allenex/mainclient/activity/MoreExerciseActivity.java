/*
 * Shows a month calendar of the local exercise history for one subject, marking days with correct
 * and wrong answers, and reopens the exercise screen for a day the user taps.
 * dealLogicBeforeInitView builds the correct and wrong date lists, and these must exist before
 * initView hands them to KCalendar. The "select_date" extra, when present, picks which month is
 * shown first and which day is highlighted.
 */
package com.allenex.mainclient.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allenex.mainclient.dao.ExcerciseDao;
import com.allenex.mainclient.domain.Excercise;
import com.allenex.mainclient.phone.BaseActivity2;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.util.ActivityTaskManager;
import com.allenex.mainclient.util.StringUtils;
import com.allenex.mainclient.view.KCalendar;

import java.util.ArrayList;
import java.util.List;

/**
 *练习二的更多 页面
 **/
public class MoreExerciseActivity extends BaseActivity2{
	/**	日历控件*/
	private KCalendar calendar;
	/**	日期*/
	private TextView tv_top_date;
	/**	年级ID*/
	private int subjectId ;
	/**	本地的做题记录*/
	private ExcerciseDao excerciseDao ;
	/**	本地的做题记录集合*/
	private List<Excercise> excercises;
	/**	答对的做题日期集合*/
	private List<String> correct_excercises ;
	/**	答错的做题日期集合*/
	private List<String> error_excercises;
	/**	外部传进来的选择的日期*/
	private String select_date;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.more_exercise);
	}

	@Override
	public void dealLogicBeforeInitView() {
		//获取外部年份与月份的选择
		select_date = getIntent().getStringExtra("select_date");
		// Falls back to 0 when the extra is missing.
		subjectId = getIntent().getIntExtra("id", 0);
		
		//获取本地的练习数据
		excerciseDao = new ExcerciseDao(this);   
		// The result must be non-null because isEmpty is called on it.
		excercises = excerciseDao.getAllExcercises(subjectId);
		error_excercises = new ArrayList<String>();
		correct_excercises= new ArrayList<String>();
		if(!excercises.isEmpty()){
			for (Excercise excercise : excercises) {
				//只判断题型为1、2、3、11的已作答题目
				if (excercise.getChoiceType() ==1 || excercise.getChoiceType()==2 ||excercise.getChoiceType()==3 ||excercise.getChoiceType()==11) {
					// Exercises with no local answer add no date.
					if (!StringUtils.isEmpty(excercise.getAnswerloacal())) {
						// Spaces and commas are stripped from both sides, so "A, B" matches "AB";
						// each exercise adds its date once, so a day can appear in both lists.
						if (excercise.getAnswerloacal().replace(" ", "").replace(",", "")
								.equals(excercise.getRealAnswer().replace(" ", "").replace(",", ""))) {
							correct_excercises.add(excercise.getDate());
						} else {
							error_excercises.add(excercise.getDate());
						}
					}
				}
			}
		}
	
	}

	@Override
	public void initView() {
		findViewById(R.id.btnNavBack).setOnClickListener(this);
		findViewById(R.id.ll_pre_month).setOnClickListener(this);
		findViewById(R.id.ll_next_month).setOnClickListener(this);
		
		tv_top_date = (TextView) findViewById(R.id.tv_top_date);
		calendar = (KCalendar) findViewById(R.id.calendar);
		//设置中间日期点击的回调监听
		calendar.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {
			@Override
			public void onCalendarClick(int row, int col, String dateFormat, String week, boolean overToday) {
				// Finishes the exercise screen registered in ActivityTaskManager, opens a new one
				// for the tapped date, then closes this screen.
				ActivityTaskManager.getInstance().getActivity(ExercisesActivity2.class.getName()).finish();
				Intent intent = new Intent(MoreExerciseActivity.this,ExercisesActivity2.class);
				intent.putExtra("id", subjectId);
				intent.putExtra("from", MoreExerciseActivity.class.getName());
				intent.putExtra("select_date", dateFormat);
				startActivity(intent);
				finish();
			}
		});
		//设置左右箭头切换月份时的回调
		calendar.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {
			@Override
			public void onCalendarDateChanged(int year, int month) {
				// Formats the header as the year followed by the month, padded to two digits with
				// pad, e.g. month 5 is shown as "05".
				tv_top_date.setText(new StringBuilder(String.valueOf(year)).append("\u5e74")
						.append(pad(month)).append("\u6708").toString());
			}
		});
		//设置当月时间,显示当月,并且显示标颜色
		calendar.setCurrent_date(getYYYY_MM_DDDate());
		//显示指定月份的时间
		if(!StringUtils.isEmpty(select_date)){
			// Reads characters 0–3 as the year and 5–6 as the month, which fits a yyyy-MM-dd
			// shaped string; a shorter string throws.
			int year = Integer.parseInt(select_date.substring(0, 4));
			int month = Integer.parseInt(select_date.substring(5, 7));
			calendar.showCalendar(year, month);
		}
		//设置正确日期集合
		calendar.setCorrect_dates(correct_excercises);
		//设置错误日期集合
		calendar.setError_dates(error_excercises);
		//设置选中日期
		calendar.setSelect_date(select_date);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Integer division happens first, e.g. a width of 720 gives 720/7 = 102, and 102*6 = 612.
		params.height = getScreenWidth()/7*6;
		calendar.setLayoutParams(params);
		// Refreshes only after all the dates and the size are set, so the marks are drawn with the
		// final values.
		calendar.onRefresh();
		tv_top_date.setText(calendar.getYearAndMonth());
	}

	@Override
	public void dealLogicAfterInitView() {
	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.btnNavBack:
			finish();
			break;
		case R.id.ll_pre_month:
			//切换上一个月
			calendar.getLastMonth();
			// The header must be reset after each month change because the calendar's month has
			// moved.
			tv_top_date.setText(calendar.getYearAndMonth());
			break;
		case R.id.ll_next_month:
			//切换下一个月
			calendar.getNextMonth();
			tv_top_date.setText(calendar.getYearAndMonth());
			break;
		}
	}
	/**
	 * 不足两位自动补0
	 * */
	private static String pad(int c) {
		// Pads values below ten with a leading zero, so 7 becomes "07" and 12 stays "12".
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}

}
