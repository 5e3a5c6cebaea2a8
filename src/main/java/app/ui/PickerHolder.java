package app.ui;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.android.material.timepicker.MaterialTimePicker;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Carries the touch listener into the date picker's listener list so the later steps know which
 * field to fill.
 */
public final class PickerHolder implements MaterialPickerOnPositiveButtonClickListener<Long> {

    public final DateFieldTouchListener listener;

    public PickerHolder(DateFieldTouchListener listener) {
        this.listener = listener;
    }

    /**
     * The picker gives UTC midnight of the chosen day; the same calendar day at local midnight is
     * handed to a time picker, whose hour and minute are then applied in local time.
     */
    @Override
    public final void onPositiveButtonClick(Long selection) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(selection);
        Calendar local = Calendar.getInstance();
        local.clear();
        local.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH));

        MaterialTimePicker timePicker = new MaterialTimePicker.Builder().build();
        timePicker.addOnPositiveButtonClickListener(new TimeSetClickListener(this, local.getTime(), timePicker));
        FragmentActivity activity = this.listener.fragment.getActivity();
        if (activity != null) {
            timePicker.show(activity.getSupportFragmentManager(), "timePickerTag");
        }
    }
}
