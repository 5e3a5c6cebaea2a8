package app.ui.lists;

/**
 * Receives taps on the autocomplete grid (ChatAutocompleteListener).
 */
public interface AutocompleteListener {
}
