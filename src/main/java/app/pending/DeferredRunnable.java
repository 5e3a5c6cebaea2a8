/*
 * Wraps a job handle with its owner as a Runnable; run reads the handle's result and casts it to
 * JobOutcome.
 */
package app.pending;

import jobs.JobHandle;
import outcomes.JobOutcome;

public final class DeferredRunnable implements Runnable {
    public final JobHandle source;
    public final TaskOwner owner;

    public DeferredRunnable(TaskOwner owner, JobHandle source) {
        this.owner  = owner;
        this.source = source;
    }

    @Override public void run() {
        final JobOutcome checkedOutput = (JobOutcome) source.result;
        throw null;
    }
}
