/*
 * Stores a ForegroundColorSpan together with the start and end offsets inherited from
 * SpanPosition, ready to be applied to text later.
 */
package i2;

import android.text.style.ForegroundColorSpan;

public final class ForegroundColorSpanPosition extends SpanPosition {
    final ForegroundColorSpan span;

    public ForegroundColorSpanPosition(ForegroundColorSpan span, int start, int end) {
        super(start, end);
        this.span = span;
    }

    @Override
    public String toString() {
        return "TextFormatter.ForegroundColorSpanPosition(span=" + span + ")";
    }
}
