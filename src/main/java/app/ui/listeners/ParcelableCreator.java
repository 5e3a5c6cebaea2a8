package app.ui.listeners;

import android.os.Parcel;
import android.os.Parcelable;

import state.SavedState;

/**
 * The parcel creator of SavedState; a parcel holding a super state is refused.
 */
public final class ParcelableCreator implements Parcelable.Creator {
    public final int kind;

    public ParcelableCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel in) {
        // Only a null super state is accepted, because EMPTY_STATE carries none to restore.
        if (in.readParcelable(null) != null) {
            throw new IllegalStateException("superState must be null");
        }
        return SavedState.EMPTY_STATE;
    }

    @Override
    public Object[] newArray(int size) {
        // Typed as SavedState so the array can hold the states this creator returns.
        return new SavedState[size];
    }
}
