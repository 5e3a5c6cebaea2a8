package jobs;

/**
 * The handle whose result DeferredRunnable reads.
 */
public class JobHandle {
    /**
     * Untyped; whoever reads it casts it to the type it expects.
     */
    public Object result;
}
