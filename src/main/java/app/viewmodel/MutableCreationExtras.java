package app.viewmodel;

import androidx.lifecycle.viewmodel.CreationExtras;

import i2.Intrinsics;

/**
 * {@link CreationExtras} that start as a copy of the given initial extras.
 */
public final class MutableCreationExtras extends CreationExtras {
    public MutableCreationExtras(CreationExtras initialExtras) {
        super();
        Intrinsics.checkParameterIsNotNull(initialExtras, "initialExtras");
        // The initial extras are copied once, at construction, after the null check.
        getMap$lifecycle_viewmodel_release().putAll(initialExtras.getMap$lifecycle_viewmodel_release());
    }

    @Override
    public Object get(CreationExtras.Key key) {
        return getMap$lifecycle_viewmodel_release().get(key);
    }
}
