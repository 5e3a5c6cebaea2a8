package state;

/**
 * The shared empty super state that SavedState.EMPTY_STATE holds.
 */
public final class EmptySavedState extends SavedState {
}
