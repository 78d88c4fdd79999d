/*
 * Supplies the start-up screens with AppStartViewModel instances and rejects requests for any
 * other ViewModel class.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Factory class for creating new instances of the {@link AppStartViewModel}.
 */
public class AppStartViewModelFactory implements ViewModelProvider.Factory {
    AppStartViewModelFactory() {
    }

    @NonNull
    @Override
    public ViewModel create(@NonNull Class modelClass) {
        // isAssignableFrom also accepts ViewModel or a supertype of AppStartViewModel, not only
        // that exact class.
        if (modelClass.isAssignableFrom(AppStartViewModel.class)) {
            return new AppStartViewModel();
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
