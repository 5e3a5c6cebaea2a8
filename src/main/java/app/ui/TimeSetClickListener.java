/*
 * Completes a timestamp choice on the logs screen by setting the time picker's hour and minute on
 * the picked local day. It then stores the resulting Date and writes it, formatted, into the from
 * or to field chosen by fieldIndex 1 or 2.
 */
package app.ui;

import android.view.View;

import com.google.android.material.timepicker.MaterialTimePicker;

import java.util.Calendar;
import java.util.Date;

import i2.AppUtils;

public final class TimeSetClickListener implements View.OnClickListener {

    public final PickerHolder holder;
    public final Date date;
    public final MaterialTimePicker timePicker;

    public TimeSetClickListener(PickerHolder holder, Date date,
                                MaterialTimePicker timePicker) {
        this.holder = holder;
        this.date = date;
        this.timePicker = timePicker;
    }

    @Override
    public void onClick(View view) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date.getTime());
        // The hour is reduced modulo 24 before it sets HOUR_OF_DAY. For example, 13:05 picked for
        // the chosen day gives that day at 13:05 local time.
        calendar.set(Calendar.HOUR_OF_DAY, timePicker.getHour() % 24);
        calendar.set(Calendar.MINUTE, timePicker.getMinute());
        Date timestamp = new Date(calendar.getTimeInMillis());
        DateFieldTouchListener listener = holder.listener;

        if (listener.fieldIndex == 1) {
            listener.fragment.fromDate = timestamp;
            listener.fragment.timestampFrom.setText(AppUtils.dateTimeFormat.format(timestamp));
        }
        else if (listener.fieldIndex == 2) {
            listener.fragment.toDate = timestamp;
            listener.fragment.timestampTo.setText(AppUtils.dateTimeFormat.format(timestamp));
        }
    }
}
