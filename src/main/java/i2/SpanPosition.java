package i2;

import lombok.Data;

@Data
public abstract class SpanPosition {
    private final int start;
    private final int end;
}
