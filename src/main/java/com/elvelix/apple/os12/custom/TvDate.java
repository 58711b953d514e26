package com.elvelix.apple.os12.custom;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.elvelix.apple.os12.R;
import com.elvelix.apple.os12.until.Untils;

import java.util.Calendar;

/**
 * Date of a thread row: the time for today, "Yesterday", the weekday within the last week, and
 * the date before that.
 */
public class TvDate extends AppCompatTextView {

    public TvDate(Context context) {
        super(context);
    }

    public TvDate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TvDate(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void longToTime(long time) {
        // day walks back from the start of today.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        if (time >= day.getTimeInMillis()) {
            setText(Untils.longToHour(time));
            return;
        }
        day.add(Calendar.DAY_OF_YEAR, -1);
        if (time >= day.getTimeInMillis()) {
            setText(getResources().getString(R.string.yesterday));
            return;
        }
        // Two to six days back give the weekday, as DateMessage does.
        day.add(Calendar.DAY_OF_YEAR, -5);
        if (time >= day.getTimeInMillis()) {
            setText(Untils.dayToString(getContext(), calendar.get(Calendar.DAY_OF_WEEK)));
        } else {
            setText(Untils.setNum(calendar.get(Calendar.DAY_OF_MONTH)) + "/"
                    + Untils.setNum(calendar.get(Calendar.MONTH) + 1) + "/"
                    + Untils.setNum(calendar.get(Calendar.YEAR) % 100));
        }
    }
}
