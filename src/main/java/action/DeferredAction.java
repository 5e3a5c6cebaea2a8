package action;

/**
 * Work that waits for the network editor's save: code 23 opens the server editor, any other code
 * the channel editor, for the listener held in target.
 */
public final class DeferredAction {
    /**
     * Both fields are final, so changing the code or the target means building a new action.
     */
    public final int code;
    public final Object target;

    public DeferredAction(int code, Object target) {
        this.code = code;
        this.target = target;
    }
}
