/*
 * Draws a month as a six-by-seven grid of TextViews built once in the constructor. dateAt maps
 * each cell to a date string counted from the first day held in shown, and onRefresh repaints
 * every cell's number, colour, ground and frame from current_date, select_date and the two date
 * lists. showCalendar, getLastMonth and getNextMonth move shown, repaint and notify the
 * date-changed listener. A cell click sets the selection, repaints and then notifies the click
 * listener. setCorrect_dates, setError_dates and setSelect_date do not repaint, so onRefresh or
 * showCalendar must follow them.
 */
package com.allenex.mainclient.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Month grid of six rows by seven columns (Sunday first). Days answered wrongly show red, days
 * answered rightly green, today has a yellow ground and the selected day a blue frame. Dates are
 * yyyy-MM-dd strings and months are 1-based.
 */
public class KCalendar extends LinearLayout {
	/**
	 * One character per column, with Sunday at index 0 to match the DAY_OF_WEEK - 1 offset in
	 * dateAt; the click callback appends it to "星期".
	 */
	private static final String WEEK = "日一二三四五六";
	/**
	 * Six rows cover every month: a 31-day month starting on Saturday needs 6 + 31 = 37 cells,
	 * more than five rows hold.
	 */
	private final TextView[][] cells = new TextView[6][7];
	/** First day of the month shown. */
	private final Calendar shown = Calendar.getInstance();
	/**
	 * Compared as a plain string, which orders correctly only because every part is zero-padded to
	 * a fixed width.
	 */
	private String current_date;
	/**
	 * Null until a cell is clicked or set; with null no cell gets a frame.
	 */
	private String select_date;
	/**
	 * Matched with contains against yyyy-MM-dd strings; a date also in error_dates shows red,
	 * since that list is checked first.
	 */
	private List<String> correct_dates = new ArrayList<String>();
	private List<String> error_dates = new ArrayList<String>();
	private OnCalendarClickListener onCalendarClickListener;
	private OnCalendarDateChangedListener onCalendarDateChangedListener;

	public interface OnCalendarClickListener {
		/**
		 * overToday is true only when the clicked date is after current_date; today itself gives
		 * false.
		 */
		void onCalendarClick(int row, int col, String dateFormat, String week, boolean overToday);
	}

	public interface OnCalendarDateChangedListener {
		void onCalendarDateChanged(int year, int month);
	}

	public KCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Today is read before shown is moved to day 1; in the other order current_date would
		// always be the 1st.
		current_date = format(shown.get(Calendar.YEAR), shown.get(Calendar.MONTH) + 1, shown.get(Calendar.DAY_OF_MONTH));
		shown.set(Calendar.DAY_OF_MONTH, 1);
		for (int row = 0; row < 6; row++) {
			LinearLayout line = new LinearLayout(context);
			// Height 0 with weight 1 gives the six rows equal shares of the height.
			addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
			for (int col = 0; col < 7; col++) {
				// Final copies so each cell's listener keeps its own row and column.
				final int r = row, c = col;
				TextView cell = new TextView(context);
				cell.setGravity(Gravity.CENTER);
				cell.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onCellClick(r, c);
					}
				});
				line.addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
				cells[row][col] = cell;
			}
		}
		onRefresh();
	}

	private static String format(int year, int month, int day) {
		// Zero-pads month and day, so 2014, 3, 7 gives "2014-03-07".
		return String.format("%d-%02d-%02d", year, month, day);
	}

	/** The date in a cell, or null when the cell lies outside the month shown. */
	private String dateAt(int row, int col) {
		// Example: a month starting on Wednesday has DAY_OF_WEEK 4, an offset of 3; cell (0,3)
		// gives 0 + 3 - 3 + 1 = 1, cell (0,0) gives -2 and so null, and cell (5,6) gives 39, past
		// any month's end.
		int day = row * 7 + col - (shown.get(Calendar.DAY_OF_WEEK) - 1) + 1;
		// getActualMaximum gives the true length, such as 29 for a leap February.
		if (day < 1 || day > shown.getActualMaximum(Calendar.DAY_OF_MONTH)) {
			return null;
		}
		return format(shown.get(Calendar.YEAR), shown.get(Calendar.MONTH) + 1, day);
	}

	private void onCellClick(int row, int col) {
		String date = dateAt(row, col);
		// Blank cells neither change the selection nor call the listener.
		if (date == null) {
			return;
		}
		select_date = date;
		// Repaints before the callback so the new frame is already drawn when the listener runs.
		onRefresh();
		if (onCalendarClickListener != null) {
			onCalendarClickListener.onCalendarClick(row, col, date, "星期" + WEEK.charAt(col),
					date.compareTo(current_date) > 0);
		}
	}

	public void onRefresh() {
		for (int row = 0; row < 6; row++) {
			for (int col = 0; col < 7; col++) {
				TextView cell = cells[row][col];
				String date = dateAt(row, col);
				// Takes the day part after the second dash; parseInt drops the leading zero, so
				// "07" shows as "7".
				cell.setText(date == null ? "" : String.valueOf(Integer.parseInt(date.substring(8))));
				if (date != null && error_dates.contains(date)) {
					cell.setTextColor(Color.RED);
				} else if (date != null && correct_dates.contains(date)) {
					cell.setTextColor(0xFF2E9E3E);
				} else {
					cell.setTextColor(Color.BLACK);
				}
				// A fresh drawable per cell on each refresh, so today's ground and the selection
				// frame can both appear on one cell.
				GradientDrawable ground = new GradientDrawable();
				ground.setColor(date != null && date.equals(current_date) ? 0xFFFFE08A : Color.TRANSPARENT);
				if (date != null && date.equals(select_date)) {
					ground.setStroke(3, 0xFF2F7FD0);
				}
				cell.setBackgroundDrawable(ground);
			}
		}
	}

	public void showCalendar(int year, int month) {
		// Calendar months are 0-based, hence month - 1; day 1 keeps shown on the first of the
		// month.
		shown.set(year, month - 1, 1);
		onRefresh();
		if (onCalendarDateChangedListener != null) {
			onCalendarDateChangedListener.onCalendarDateChanged(year, month);
		}
	}

	public void getLastMonth() {
		// add rolls the year over: January minus one month becomes December of the year before.
		shown.add(Calendar.MONTH, -1);
		showCalendar(shown.get(Calendar.YEAR), shown.get(Calendar.MONTH) + 1);
	}

	public void getNextMonth() {
		shown.add(Calendar.MONTH, 1);
		showCalendar(shown.get(Calendar.YEAR), shown.get(Calendar.MONTH) + 1);
	}

	public String getYearAndMonth() {
		// For example "2014年03月".
		return String.format("%d年%02d月", shown.get(Calendar.YEAR), shown.get(Calendar.MONTH) + 1);
	}

	/** Sets today and shows its month. */
	public void setCurrent_date(String current_date) {
		this.current_date = current_date;
		// Expects yyyy-MM-dd; other text makes substring or parseInt throw before anything is
		// shown.
		showCalendar(Integer.parseInt(current_date.substring(0, 4)), Integer.parseInt(current_date.substring(5, 7)));
	}

	public void setCorrect_dates(List<String> correct_dates) {
		// Keeps the caller's list itself, so later changes to it show at the next refresh.
		this.correct_dates = correct_dates;
	}

	public void setError_dates(List<String> error_dates) {
		this.error_dates = error_dates;
	}

	public void setSelect_date(String select_date) {
		this.select_date = select_date;
	}

	public void setOnCalendarClickListener(OnCalendarClickListener onCalendarClickListener) {
		this.onCalendarClickListener = onCalendarClickListener;
	}

	public void setOnCalendarDateChangedListener(OnCalendarDateChangedListener onCalendarDateChangedListener) {
		this.onCalendarDateChangedListener = onCalendarDateChangedListener;
	}
}
