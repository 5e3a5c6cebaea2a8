package app.viewmodel;

import androidx.lifecycle.j0_2;

import app.function.Initializer;

/**
 * Pairs a view model class with the initializer that creates its instances.
 */
public final class ViewModelInitializer {
    public final Class viewModelClass;
    public final Initializer initializer;

    public ViewModelInitializer(Class viewModelClass) {
        // Every instance gets the same shared initializer, j0_2.d, whatever class is given.
        j0_2 initializer = j0_2.d;

        this.viewModelClass = viewModelClass;
        this.initializer = initializer;
    }
}
