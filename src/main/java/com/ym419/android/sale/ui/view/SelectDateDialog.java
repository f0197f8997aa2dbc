/*
 * A bottom-anchored dialog with three wheels for year, month and day, which open on today's date.
 * Year, month and day are kept as string lists plus an index into each list. Changing the year or
 * month wheel rebuilds the day list with 28 to 31 entries and clamps the day index into it.
 * Pressing submit_done hands the three selected strings to the listener, if one is set, and
 * dismisses the dialog.
 */
package com.ym419.android.sale.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ym419.android.sale.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SelectDateDialog extends Dialog implements View.OnClickListener {
	private static final String TAG = SelectDateDialog.class.getSimpleName();

	/**
	 * Inclusive bounds. init raises yearEnd in steps of 10 until today's year is in yearList.
	 */
	private int yearStart = 1990;
	private int yearEnd = 2099;

	private List<String> yearList = createList(yearStart, yearEnd);
	private List<String> monthList = createList(1, 12);
	private List<String> dayList = null;

	/**
	 * Positions in the lists, not wheel positions. The wheels report positions shifted by offset.
	 */
	private int yearIndex = 0;
	private int monthIndex = 0;
	private int dayIndex = 0;

	/**
	 * Every wheel listener subtracts offset from selectedIndex. For example, month wheel position
	 * 3 gives monthIndex 2, which is "3".
	 */
	private int offset = 1;

	// 自定义接口
	private OnSelcetDateListener mListener;

	public SelectDateDialog(Context context) {
		super(context);

		init();

	}

	private void init() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.select_date_layout);
		findViewById(R.id.submit_done).setOnClickListener(this);

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String dateStr = df.format(new Date());

		// The parts are zero-padded, such as "03". Going through Integer.valueOf turns "03" into
		// "3" so it matches the unpadded list entries.
		String[] dateParts = dateStr.split("-");

		while ((yearIndex = search(yearList, dateParts[0])) == -1) {
			yearList = createList(yearStart, yearEnd += 10);
		}
		monthIndex = search(monthList, "" + Integer.valueOf(dateParts[1]));
		// Day list for today's year and month, so February of a leap year starts with 29 entries.
		dayList = createDayList(Integer.valueOf(dateParts[0]), Integer.valueOf(dateParts[1]));
		dayIndex = search(dayList, "" + Integer.valueOf(dateParts[2]));

		final WheelView yearWheel = findViewById(R.id.wheel_view_wv);
		yearWheel.setOffset(offset);
		yearWheel.setItems(yearList);
		yearWheel.setSeletion(yearIndex);

		final WheelView monthWheel = findViewById(R.id.wheel_view_wv2);
		monthWheel.setOffset(offset);
		monthWheel.setItems(monthList);
		monthWheel.setSeletion(monthIndex);

		final WheelView dayWheel = findViewById(R.id.wheel_view_wv3);
		dayWheel.setOffset(offset);
		dayWheel.setItems(dayList);
		dayWheel.setSeletion(dayIndex);

		yearWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			public void onSelected(int selectedIndex, String item) {
				Log.d(TAG, "[Dialog]selectedIndex: " + selectedIndex + ", item: " + item);

				// Days are rebuilt for the new year and the current month. Example: day 29 (index
				// 28) in leap February, then a non-leap year gives 28 entries, so dayIndex is
				// clamped to 27.
				yearIndex = selectedIndex - offset;

				dayList = createDayList(Integer.valueOf(item), Integer.valueOf(monthList.get(monthIndex)));
				if (dayIndex >= dayList.size()) {
					dayIndex = dayList.size() - 1;
				}
				dayWheel.setItems(dayList);
				dayWheel.setSeletion(dayIndex);
				dayWheel.setItemColor(dayIndex);
			}
		});

		monthWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			public void onSelected(int selectedIndex, String item) {
				Log.d(TAG, "[Dialog]selectedIndex: " + selectedIndex + ", item: " + item);

				monthIndex = selectedIndex - offset;

				// Same rebuild as the year wheel. Example: moving from 31 March to April (30
				// entries) clamps dayIndex from 30 to 29.
				dayList = createDayList(Integer.valueOf(yearList.get(yearIndex)), Integer.valueOf(item));
				if (dayIndex >= dayList.size()) {
					dayIndex = dayList.size() - 1;
				}
				dayWheel.setItems(dayList);
				dayWheel.setSeletion(dayIndex);
				dayWheel.setItemColor(dayIndex);
			}
		});

		dayWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			public void onSelected(int selectedIndex, String item) {
				Log.d(TAG, "[Dialog]selectedIndex: " + selectedIndex + ", item: " + item);

				dayIndex = selectedIndex - offset;
			}
		});

		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.dimAmount = 0.4f;
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);

	}

	/**
	 * Bounds inclusive, values as unpadded decimal strings.
	 */
	private List<String> createList(int startYear, int endYear) {
		List<String> result = new ArrayList<String>();
		for (int i = startYear; i <= endYear; i++) {
			result.add("" + i);
		}
		return result;
	}

	/**
	 * Assigns the dayList field as well as returning it. A month outside 1 to 12 leaves dayList
	 * unchanged. Gregorian leap rule: 2024 and 2000 are leap years, 1900 is not.
	 */
	private List<String> createDayList(int year, int month) {
		switch (month) {
			case 1:
			case 3:
			case 5:
			case 7:
			case 8:
			case 10:
			case 12:
				dayList = createList(1, 31);
				break;
			case 4:
			case 6:
			case 9:
			case 11:
				dayList = createList(1, 30);
				break;
			case 2:
				boolean isLeapYear = false;
				if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
					isLeapYear = true;
				}
				if (isLeapYear) {
					dayList = createList(1, 29);
				} else {
					dayList = createList(1, 28);
				}
				break;

			default:
				break;
		}
		return dayList;
	}

	/**
	 * Linear scan by string equality, returning the first match or -1.
	 */
	private int search(List<String> words, String word) {

		for (int i = 0; i < words.size(); i++) {

			if (words.get(i).equals(word)) {

				return i;
			}
		}

		return -1;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.submit_done) {
			// With no listener set, submit only dismisses. The result is unpadded, for example
			// {"2024", "3", "5"}.
			if (null != mListener) {
				String[] result = {yearList.get(yearIndex), monthList.get(monthIndex), dayList.get(dayIndex)};
				mListener.onSelectDate(result);
			}

			dismiss();
		}
	}

	// 自定义接口的 set 方法
	public void setmListener(OnSelcetDateListener mListener) {
		this.mListener = mListener;
	}

	public interface OnSelcetDateListener {
		void onSelectDate(String[] date);
	}
}
