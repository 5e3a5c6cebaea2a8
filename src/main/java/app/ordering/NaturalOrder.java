/*
 * Comparator that casts both arguments to Comparable, rejects null through the Kotlin parameter
 * check, and orders them by a.compareTo(b); reversed() returns the ReverseOrder singleton.
 */
package app.ordering;

import kotlin.jvm.internal.Intrinsics;

import java.util.Comparator;

public final class NaturalOrder implements Comparator {

    public final static NaturalOrder INSTANCE = new NaturalOrder();

    @Override
    public int compare(Object o1, Object o2) {
        final Comparable a = (Comparable) o1;
        final Comparable b = (Comparable) o2;

        Intrinsics.checkNotNullParameter(a, "a");
        Intrinsics.checkNotNullParameter(b, "b");

        // An argument that is not Comparable fails earlier, at the cast, with ClassCastException.
        return a.compareTo(b);
    }

    @Override
    public Comparator reversed() {
        return ReverseOrder.INSTANCE;
    }

}
