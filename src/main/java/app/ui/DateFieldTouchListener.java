package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import co.zalsavik.coreirc.MainActivity;
import co.zalsavik.coreirc.R;

import com.google.android.material.datepicker.a_2;
import com.google.android.material.datepicker.c_2;
import com.google.android.material.datepicker.d0_2;
import com.google.android.material.datepicker.f0_2;
import com.google.android.material.datepicker.t_2;
import com.google.android.material.datepicker.v_2;

/**
 * Opens a date picker for one timestamp field of a LogsFragment; fieldIndex 1 means the "from"
 * field and 2 the "to" field.
 */
public final class DateFieldTouchListener implements View.OnTouchListener {

    public final LogsFragment fragment;
    public final int fieldIndex;

    public DateFieldTouchListener(LogsFragment fragment, int fieldIndex) {
        this.fragment = fragment;
        this.fieldIndex = fieldIndex;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Only the finger-up event opens the picker, so one tap shows one dialog instead of one
        // per move event.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            d0_2 dateSelector = new d0_2();

            // The selection starts at the current day.
            Long date = f0_2.f().getTimeInMillis();
            c_2 constraints = new a_2().a();
            if (date != null) {
                dateSelector.c = f0_2.a(date);
            }

            // Choose the month shown first if none is set
            if (constraints.f == null) {
                v_2 current = dateSelector.a().isEmpty()
                        ? null
                        : v_2.c((Long) dateSelector.a().iterator().next());
                if (current == null || current.a(constraints.c) < 0 || current.a(constraints.d) > 0) {
                    v_2 now = new v_2(f0_2.f());
                    if (now.a(constraints.c) >= 0 && now.a(constraints.d) <= 0) {
                        current = now;
                    } else {
                        current = constraints.c;
                    }
                }
                constraints.f = current;
            }

            t_2 datePicker = new t_2<>();
            Bundle bundle = new Bundle();
            bundle.putInt("OVERRIDE_THEME_RES_ID", 0);
            bundle.putParcelable("DATE_SELECTOR_KEY", dateSelector);
            bundle.putParcelable("CALENDAR_CONSTRAINTS_KEY", constraints);
            // Every bundle entry is set on purpose; null and 0 keep the picker's default theme,
            // texts and input mode.
            bundle.putParcelable("DAY_VIEW_DECORATOR_KEY", null);
            bundle.putInt("TITLE_TEXT_RES_ID_KEY", R.string.mtrl_picker_date_header_title);
            bundle.putCharSequence("TITLE_TEXT_KEY", null);
            bundle.putInt("INPUT_MODE_KEY", 0);
            bundle.putInt("POSITIVE_BUTTON_TEXT_RES_ID_KEY", 0);
            bundle.putCharSequence("POSITIVE_BUTTON_TEXT_KEY", null);
            bundle.putInt("POSITIVE_BUTTON_CONTENT_DESCRIPTION_RES_ID_KEY", 0);
            bundle.putCharSequence("POSITIVE_BUTTON_CONTENT_DESCRIPTION_KEY", null);
            bundle.putInt("NEGATIVE_BUTTON_TEXT_RES_ID_KEY", 0);
            bundle.putCharSequence("NEGATIVE_BUTTON_TEXT_KEY", null);
            bundle.putInt("NEGATIVE_BUTTON_CONTENT_DESCRIPTION_RES_ID_KEY", 0);
            bundle.putCharSequence("NEGATIVE_BUTTON_CONTENT_DESCRIPTION_KEY", null);
            datePicker.Z(bundle);

            // Registered before showing so the choice reaches this listener's field.
            datePicker.n0.add(new PickerHolder(this));

            Context context = fragment.q();
            // The dialog is shown only when the fragment is attached to a MainActivity; otherwise
            // the tap is consumed with no picker.
            if (context instanceof MainActivity) {
                datePicker.f0(((MainActivity) context).r.a(), "datePickerTag");
            }

            return true;
        }

        return false;
    }
}
