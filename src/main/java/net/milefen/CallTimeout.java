package net.milefen;

import net.milefen.b0_2;
import net.milefen.b_2;
import net.milefen.u_2;

import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * Timeout of a call. When it fires, the call is cancelled and a ping is
 * scheduled on the call's connection.
 */
public final class CallTimeout extends y5.e_2 {

    public final b0_2 call;

    /**
     * @param call The call to cancel when the timeout fires
     */
    public CallTimeout(b0_2 call) {
        super();
        this.call = call;
    }

    /**
     * Get a socket timeout exception
     *
     * @param cause The cause of the exception
     */
    @Override
    public final IOException j(IOException cause) {
        // The cause is attached only when given; null leaves none.
        SocketTimeoutException socketTimeoutException = new SocketTimeoutException("timeout");
        if (cause != null) {
            socketTimeoutException.initCause(cause);
        }
        return socketTimeoutException;
    }

    /**
     * Cancels the call and schedules a ping on its connection, unless an
     * earlier ping is still unanswered
     */
    @Override
    public final void k() {
        // Cancelled first, so the call ends even when no ping is sent.
        call.e(b_2.CANCEL);
        final u_2 connection = call.b;
        // Under the connection lock, concurrent timeouts cannot both pass the check: with sent 3
        // and received 2 this returns, otherwise sent becomes 4.
        synchronized (connection) {
            long received = connection.r;
            long sent = connection.q;
            if (received < sent) {
                return;
            } else {
                connection.q = sent + (long) 1;
                // 1,000,000,000 ns is one second after now.
                connection.s = (long) 1000000000 + System.nanoTime();
            }
        }

        final p5.c_2 task = connection.k;

        final StringBuilder builder = new StringBuilder();
        // The task name is connection.f followed by " ping".
        final String builderTaskName = androidx.activity.i_2.append(builder, connection.f, " ping");
        task.c(new p5.b_2(2, connection, builderTaskName), 0L);
    }

    /**
     * Throws the timeout exception when the timeout was reached
     */
    public final void exit() {
        // sneakyThrow lets the checked IOException escape without a throws clause.
        if (this.i()) {
            throw sneakyThrow(this.j((IOException) null));
        }
    }

    // Throws a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked after erasure, so the exception is thrown unchanged; the return
        // type only lets callers write throw.
        throw (T) thrown;
    }

}
