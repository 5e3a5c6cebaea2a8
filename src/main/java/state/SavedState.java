package state;

import android.os.Parcel;
import android.os.Parcelable;

import app.ui.listeners.ParcelableCreator;

/**
 * A parcelable save state, with {@link Parcelable#writeToParcel(Parcel, int)} and
 * {@link Parcelable#describeContents()} already implemented.
 */
public abstract class SavedState implements Parcelable {
    /**
     * Shared sentinel that stands for "no super state"; the parcel constructor maps null to it and
     * the superState constructor maps it back to null.
     */
    public static final EmptySavedState EMPTY_STATE = new EmptySavedState();
    public static final Parcelable.Creator<SavedState> CREATOR = new ParcelableCreator(3);

    public final Parcelable mSuperState;

    /**
     * Constructor reading the state from a parcel; a missing super state becomes {@link #EMPTY_STATE}.
     */
    public SavedState(Parcel source, ClassLoader loader) {
        Parcelable superState = source.readParcelable(loader);
        mSuperState = superState != null ? superState : EMPTY_STATE;
    }

    /**
     * Constructor for the empty state, which has no super state.
     */
    public SavedState() {
        mSuperState = null;
    }

    /**
     * Constructor called by subclasses when saving instance state.
     *
     * @param superState The state of the superclass of this widget.
     */
    public SavedState(Parcelable superState) {
        if (superState == null) {
            throw new IllegalArgumentException("superState must not be null");
        }
        // Passing EMPTY_STATE stores null, so writeToParcel writes a null parcelable and reading
        // it back yields EMPTY_STATE again.
        mSuperState = superState != EMPTY_STATE ? superState : null;
    }

    /**
     * @see Parcelable#describeContents()
     */
    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * @see Parcelable#writeToParcel(Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes only the super state; subclasses that add fields must call this first so the read
        // order matches.
        out.writeParcelable(mSuperState, flags);
    }
}
