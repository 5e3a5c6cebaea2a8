/*
 * Stores a StyleSpan, such as bold or italic, with the start and end offsets kept by SpanPosition.
 */
package i2;

import android.text.style.StyleSpan;

public final class StyleSpanPosition extends SpanPosition {
    final StyleSpan span;

    public StyleSpanPosition(StyleSpan span, int start, int end) {
        super(start, end);
        this.span = span;
    }

    @Override
    public String toString() {
        return "TextFormatter.StyleSpanPosition(span=" + span + ")";
    }
}
