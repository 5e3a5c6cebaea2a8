package viewmodel;

/**
 * The factory StoreViewModel.DEFAULT_FACTORY holds (the loader library's hidden FACTORY).
 */
public final class ViewModelFactory {
    public final int kind;

    /**
     * kind is kept as given, with no check on its value.
     */
    public ViewModelFactory(int kind) {
        this.kind = kind;
    }
}
