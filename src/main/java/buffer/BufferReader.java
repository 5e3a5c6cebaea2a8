package buffer;

import support.BufferSupport;

import java.nio.ByteBuffer;

public abstract class BufferReader {
    public ByteBuffer buffer;
    public int start;
    public int index;
    public int limit;

    public BufferReader() {
        // the shared support instance is created on first use
        if (BufferSupport.instance == null) {
            BufferSupport.instance = new BufferSupport();
        }
    }

    // Reads the short at start + relativeIndex, or 0 when relativeIndex is not below the limit.
    public final int getShort(int relativeIndex) {
        if (relativeIndex < this.limit)
            return this.buffer.getShort(this.start + relativeIndex);
        else
            return 0;
    }
}
