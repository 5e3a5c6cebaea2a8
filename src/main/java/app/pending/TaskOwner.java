package app.pending;

/**
 * The owner a DeferredRunnable is created for.
 */
public class TaskOwner {
}
