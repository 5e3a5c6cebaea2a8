package app.viewmodel;

import androidx.lifecycle.SavedStateHandlesVM;

import kotlin.jvm.functions.Function1;

/**
 * Pairs a view model class with the initializer that creates its instances.
 */
public final class ViewModelInitializer {
    public final Class viewModelClass;
    public final Function1 initializer;

    public ViewModelInitializer(Class viewModelClass) {
        // Every instance gets the same shared initializer, whatever class is given.
        Function1 initializer = extras -> new SavedStateHandlesVM();

        this.viewModelClass = viewModelClass;
        this.initializer = initializer;
    }
}
