/*
 * Shows a centred header with two labels: a 24-hour time followed by a comma, and a bold day
 * label. setDate compares the given time with the current date to choose "today", "yesterday", a
 * weekday name within the last week, or weekday, day and month, adding the year when the year
 * differs.
 */
package com.elvelix.apple.os12.custom.list;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelix.apple.os12.R;
import com.elvelix.apple.os12.until.Untils;

import java.util.Calendar;

public class DateMessage extends LinearLayout {

    private TextView tvTime;
    private TextView tvDate;

    public DateMessage(Context context) {
        super(context);
        init();
    }

    public DateMessage(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DateMessage(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int size = (int) getResources().getDimension(R.dimen.margin_top_tv_date);
        // Bottom padding is a third of the top padding, so the header sits closer to the message
        // below it.
        setPadding(0, size, 0, size / 3);

        tvTime = new TextView(getContext());
        tvTime.setTextColor(getResources().getColor(R.color.colorContentThread));
        tvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        addView(tvTime, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        tvDate = new TextView(getContext());
        tvDate.setTextColor(getResources().getColor(R.color.colorContentThread));
        tvDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        tvDate.setTypeface(tvDate.getTypeface(), Typeface.BOLD);

        addView(tvDate, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

    }

    public void setDate(long time) {
        Calendar currentDate = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        // The time part is set the same way whatever the date.
        tvTime.setText(Untils.setNum(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + Untils.setNum(calendar.get(Calendar.MINUTE)) + ", ");

        // Days are compared only inside the same calendar year. A message from 31 December viewed
        // on 1 January goes to the outer else branch and shows the full date with the year, not
        // "yesterday".
        if (calendar.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR)) {
            if (calendar.get(Calendar.DAY_OF_YEAR) == currentDate.get(Calendar.DAY_OF_YEAR)) {
                tvDate.setText(getResources().getString(R.string.today));
            } else if (currentDate.get(Calendar.DAY_OF_YEAR) - calendar.get(Calendar.DAY_OF_YEAR) == 1) {
                tvDate.setText(getResources().getString(R.string.yesterday));
            } else if (currentDate.get(Calendar.DAY_OF_YEAR) - calendar.get(Calendar.DAY_OF_YEAR) < 7) {
                tvDate.setText(Untils.dayToString(getContext(), calendar.get(Calendar.DAY_OF_WEEK)));
            } else {
                tvDate.setText(Untils.dayToString(getContext(), calendar.get(Calendar.DAY_OF_WEEK)) +
                        ", " + Untils.setNum(calendar.get(Calendar.DAY_OF_MONTH))
                        + " " + Untils.monthToString(getContext(), calendar.get(Calendar.MONTH)));
            }
        } else {
            tvDate.setText(Untils.dayToString(getContext(), calendar.get(Calendar.DAY_OF_WEEK)) +
                    ", " + Untils.setNum(calendar.get(Calendar.DAY_OF_MONTH))
                    + " " + Untils.monthToString(getContext(), calendar.get(Calendar.MONTH)) + " " + calendar.get(Calendar.YEAR));

        }
    }


}
