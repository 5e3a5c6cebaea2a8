/*
 * Opens a date picker, preselected on today, when the finger lifts off one of the logs screen's
 * timestamp fields, and chains it to a PickerHolder that continues with a time picker. fieldIndex
 * tells the later steps which field receives the result, from (1) or to (2).
 */
package app.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import co.zalsavik.coreirc.MainActivity;
import co.zalsavik.coreirc.R;

import com.google.android.material.datepicker.MaterialDatePicker;

public final class DateFieldTouchListener implements View.OnTouchListener {

    public final LogsFragment fragment;
    public final int fieldIndex;

    public DateFieldTouchListener(LogsFragment fragment, int fieldIndex) {
        this.fragment = fragment;
        this.fieldIndex = fieldIndex;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            MaterialDatePicker<Long> datePicker = MaterialDatePicker.Builder.datePicker()
                    .setSelection(MaterialDatePicker.todayInUtcMilliseconds())
                    .setTitleText(R.string.mtrl_picker_date_header_title).build();

            datePicker.addOnPositiveButtonClickListener(new PickerHolder(this));

            Context context = fragment.getContext();
            if (context instanceof MainActivity) {
                datePicker.show(((MainActivity) context).getSupportFragmentManager(), "datePickerTag");
            }

            // The up event is consumed, while other actions return false so they still reach the
            // view.
            return true;
        }

        return false;
    }
}
