/*
 * Comparator that casts both arguments to Comparable, rejects null through the Kotlin parameter
 * check, and swaps the operands to compute b.compareTo(a); reversed() returns the NaturalOrder
 * singleton.
 */
package app.ordering;

import kotlin.jvm.internal.Intrinsics;

import java.util.Comparator;

public final class ReverseOrder implements Comparator {

    public final static ReverseOrder INSTANCE = new ReverseOrder();

    @Override
    public int compare(final Object o1, final Object o2) {
        final Comparable a = (Comparable) o1;
        final Comparable b = (Comparable) o2;

        Intrinsics.checkNotNullParameter(a, "a");
        Intrinsics.checkNotNullParameter(b, "b");

        // For example, comparing 1 with 2 gives a positive result, so larger values sort first.
        return b.compareTo(a);
    }

    @Override
    public Comparator reversed() {
        return NaturalOrder.INSTANCE;
    }

}
