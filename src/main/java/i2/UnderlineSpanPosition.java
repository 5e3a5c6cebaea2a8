/*
 * Stores an UnderlineSpan with the start and end offsets kept by SpanPosition, so it can be
 * applied to text later.
 */
package i2;

import android.text.style.UnderlineSpan;

public final class UnderlineSpanPosition extends SpanPosition {
    final UnderlineSpan span;

    public UnderlineSpanPosition(UnderlineSpan span, int start, int end) {
        super(start, end);
        this.span = span;
    }

    @Override
    public String toString() {
        return "TextFormatter.UnderlineSpanPosition(span=" + span + ")";
    }
}
