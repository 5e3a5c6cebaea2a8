package app.viewmodel;

import i2.Intrinsics;

/**
 * {@link CreationExtras} that start as a copy of the given initial extras.
 */
public final class MutableCreationExtras extends CreationExtras {
    public MutableCreationExtras(CreationExtras initialExtras) {
        super();
        Intrinsics.checkParameterIsNotNull(initialExtras, "initialExtras");
        // The initial extras are copied once, at construction, after the null check.
        extras.putAll(initialExtras.extras);
    }
}
