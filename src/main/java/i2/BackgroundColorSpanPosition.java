/*
 * Stores a BackgroundColorSpan together with the start and end offsets inherited from
 * SpanPosition, ready to be applied to text later.
 */
package i2;

import android.text.style.BackgroundColorSpan;

public final class BackgroundColorSpanPosition extends SpanPosition {
    final BackgroundColorSpan span;

    public BackgroundColorSpanPosition(BackgroundColorSpan span, int start, int end) {
        super(start, end);
        this.span = span;
    }

    @Override
    public String toString() {
        return "TextFormatter.BackgroundColorSpanPosition(span=" + span + ")";
    }
}
