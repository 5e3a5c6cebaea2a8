package outcomes;

/**
 * The type DeferredRunnable casts a handle's result to.
 */
public class JobOutcome {
}
