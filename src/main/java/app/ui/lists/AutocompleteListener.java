package app.ui.lists;

/**
 * Receives taps on the autocomplete grid (ChatTabHolder).
 */
public interface AutocompleteListener {
}
