/*
 * Keeps the chosen moment in one Calendar, selected, seeded in the constructor from the target
 * text (joined with the month and day fields when given), or left at now when parsing fails.
 * initView builds the wheels from selected, each wheel's listener writes its field back into it,
 * and 确定 formats selected into the fields before closing. Year and month changes rebuild the day
 * wheel so its length matches the month. Nothing shows until initView is called, and each call
 * builds a new popup.
 */
package com.netease.nim.demo.News.View;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hm.op.yg_news.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Pop-up date and time picker (year, month, day, hour, minute wheels). 确定 writes the choice
 * as yyyy-MM-dd HH:mm into the TextView; the picker starts at the date the TextView holds, or now.
 * SelectTime2Poupview (date only) and SelectTime3Poupview (date into three fields) share it.
 */
public class SelectTimePoupview {

    private final Context context;
    private final TextView target;
    private final TextView txtMonth;
    private final TextView txtDay;
    private final boolean withTime;
    private final Calendar selected = Calendar.getInstance();
    /**
     * Taken from selected before the constructor parses any text, so it is always the current year
     * minus 100; the year wheel runs from there to the current year plus 10, 111 rows.
     */
    private final int firstYear = selected.get(Calendar.YEAR) - 100;
    /**
     * Stays null until initView creates the window.
     */
    public PopupWindow popupWindow;
    private SexWheelView wheelDay;

    public SelectTimePoupview(Context context, TextView target) {
        this(context, target, null, null, true);
    }

    SelectTimePoupview(Context context, TextView target, TextView txtMonth, TextView txtDay, boolean withTime) {
        this.context = context;
        this.target = target;
        this.txtMonth = txtMonth;
        this.txtDay = txtDay;
        this.withTime = withTime;
        // In the three-field form the year, month and day texts are joined into yyyy-MM-dd; empty
        // fields don't parse, leaving now.
        String text = target.getText().toString().trim();
        if (txtMonth != null && txtDay != null) {
            text = text + "-" + txtMonth.getText().toString().trim() + "-" + txtDay.getText().toString().trim();
        }
        try {
            selected.setTime(new SimpleDateFormat(pattern(), Locale.CHINA).parse(text));
        } catch (ParseException e) {
            // empty or other text: start at now
        }
        // Seconds are on no wheel and in neither pattern, so they are zeroed for the case where
        // selected keeps the current time.
        selected.set(Calendar.SECOND, 0);
    }

    private String pattern() {
        return withTime ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd";
    }

    public void initView(View v) {
        View view = LayoutInflater.from(context).inflate(R.layout.select_time_pop, null);
        // The last argument turns a Calendar value into a row index: year Y is row Y - firstYear;
        // month passes 0 because Calendar months already count from 0 and row 0 shows 01; day
        // passes 1 so the 1st is row 0.
        wheel(view, R.id.wheel_year, numbers(firstYear, firstYear + 110), Calendar.YEAR, firstYear);
        wheel(view, R.id.wheel_month, numbers(1, 12), Calendar.MONTH, 0);
        // Length comes from the month selected holds now, e.g. 30 rows for a 30-day month; the
        // year and month listeners rebuild it.
        wheelDay = wheel(view, R.id.wheel_day, numbers(1, selected.getActualMaximum(Calendar.DAY_OF_MONTH)),
                Calendar.DAY_OF_MONTH, 1);
        if (withTime) {
            wheel(view, R.id.wheel_hour, numbers(0, 23), Calendar.HOUR_OF_DAY, 0);
            wheel(view, R.id.wheel_minute, numbers(0, 59), Calendar.MINUTE, 0);
        } else {
            // Hidden wheels get no listener, so hour and minute in selected are never output by
            // the date-only pattern.
            view.findViewById(R.id.wheel_hour).setVisibility(View.GONE);
            view.findViewById(R.id.wheel_minute).setVisibility(View.GONE);
        }
        view.findViewById(R.id.txt_qd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (txtMonth != null && txtDay != null) {
                    target.setText(String.valueOf(selected.get(Calendar.YEAR)));
                    // Calendar months count from 0, hence + 1; month and day are both padded to
                    // two digits.
                    txtMonth.setText(String.format(Locale.CHINA, "%02d", selected.get(Calendar.MONTH) + 1));
                    txtDay.setText(String.format(Locale.CHINA, "%02d", selected.get(Calendar.DAY_OF_MONTH)));
                } else {
                    target.setText(new SimpleDateFormat(pattern(), Locale.CHINA).format(selected.getTime()));
                }
                dismiss();
            }
        });
        view.findViewById(R.id.txt_qx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Full-screen and focusable (last argument), so touches and keys go to the picker until it
        // closes.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    /** Sets up one wheel: its rows are first..., and choosing row i sets field to i + first. */
    private SexWheelView wheel(View root, int id, List<String> items, final int field, final int first) {
        SexWheelView wheel = (SexWheelView) root.findViewById(id);
        wheel.setOffset(1);
        wheel.setItems(items);
        // Starts on the row of the value selected holds, by the offset rule above.
        wheel.setSeletion(selected.get(field) - first);
        wheel.setOnWheelViewListener(new SexWheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // Year and month changes first move the day to 1, because setting the month while
                // day is 31 would roll into the following month; the old day is then capped at the
                // new month's maximum, e.g. 31 becomes 30, and the day wheel is rebuilt with that
                // many rows.
                if (field == Calendar.YEAR || field == Calendar.MONTH) {
                    int day = selected.get(Calendar.DAY_OF_MONTH);
                    selected.set(Calendar.DAY_OF_MONTH, 1);
                    selected.set(field, selectedIndex + first);
                    int max = selected.getActualMaximum(Calendar.DAY_OF_MONTH);
                    selected.set(Calendar.DAY_OF_MONTH, Math.min(day, max));
                    wheelDay.setItems(numbers(1, max));
                    // Reselects the capped day, since the rebuilt wheel's row is day - 1.
                    wheelDay.setSeletion(selected.get(Calendar.DAY_OF_MONTH) - 1);
                } else {
                    selected.set(field, selectedIndex + first);
                }
            }
        });
        return wheel;
    }

    /**
     * Inclusive at both ends with two-digit padding: numbers(1, 12) gives 01 to 12, while
     * four-digit years are unchanged.
     */
    private static List<String> numbers(int from, int to) {
        List<String> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            list.add(String.format(Locale.CHINA, "%02d", i));
        }
        return list;
    }

    public void dismiss() {
        // Before initView there is no window, so dismissing does nothing.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }
}
