/*
 * Immutable start and end offsets shared by each typed span-position subclass.
 */
package i2;

public abstract class SpanPosition {
    private final int start;
    private final int end;

    public SpanPosition(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
