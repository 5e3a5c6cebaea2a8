/*
 * Creates a view model by running the initializer whose viewModelClass equals the requested class
 * and passing it the CreationExtras. The create variant without extras always throws.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

import i2.Intrinsics;

/**
 * {@link ViewModelProvider.Factory} that creates view models through the
 * {@link ViewModelInitializer} registered for the requested class.
 */
public final class InitializerViewModelFactory implements ViewModelProvider.Factory {
    public final ViewModelInitializer[] initializers;

    /**
     * @param initializers initializers that are searched for the requested class on every create call.
     */
    public InitializerViewModelFactory(final ViewModelInitializer... initializers) {
        Intrinsics.checkParameterIsNotNull(initializers, "initializers");
        this.initializers = initializers;
    }

    @Override
    public final ViewModel create(Class modelClass) {
        throw new UnsupportedOperationException(
                "Factory.create(String) is unsupported.  This Factory requires "
                        + "`CreationExtras` to be passed into `create` method.");
    }

    @Override
    public final ViewModel create(Class modelClass, CreationExtras extras) {
        ViewModel viewModel = null;
        // The loop does not stop at a match, so the last matching initializer decides the result.
        // A result that is not a ViewModel counts as null.
        for (ViewModelInitializer it : initializers) {
            if (Intrinsics.areEqual(it.viewModelClass, modelClass)) {
                final Object invoke = it.initializer.invoke(extras);
                viewModel = invoke instanceof ViewModel ? ((ViewModel) invoke) : null;
            }
        }
        // Thrown both when no initializer matches and when the deciding initializer returned
        // something other than a ViewModel.
        if (viewModel == null) {
            throw new IllegalArgumentException("No initializer set for given class "
                    .concat(modelClass.getName()));
        }
        return viewModel;
    }
}
