/*
 * Runnable that hands an index and value to AssetCallback.onResult on whichever thread runs it.
 * With kind 0 the target is an AssetLoader and its callback field is used; with any other kind the
 * target must itself be an AssetCallback.
 */
package app.asset;

import java.io.Serializable;

public final class ForwardingTask implements Runnable {

    public final int kind;
    public final Object target;
    public final int index;
    public final Object value;

    public ForwardingTask(int index, int kind, Object target, Serializable value) {
        this.kind = kind;
        this.target = target;
        this.index = index;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                ((AssetLoader) target).callback.onResult(index, value);
                break;
            }
            default: {
                ((AssetCallback) target).onResult(index, value);
                break;
            }
        }
    }
}
