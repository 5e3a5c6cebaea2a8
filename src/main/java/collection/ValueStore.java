package collection;

/**
 * The values StoreViewModel keeps and empties (the hidden size and values of a SparseArrayCompat).
 */
public final class ValueStore {
    public int size;
    /**
     * Room for ten values up front; size, not this array's length, counts the values in use.
     */
    public Object[] values = new Object[10];
}
