package app.ui;

/**
 * Carries the touch listener into the date picker's listener list so the later steps know which
 * field to fill.
 */
public final class PickerHolder {

    public final DateFieldTouchListener listener;

    public PickerHolder(DateFieldTouchListener listener) {
        this.listener = listener;
    }
}
