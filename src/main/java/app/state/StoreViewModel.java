/*
 * Holds a ValueStore for the lifetime of a ViewModel and exposes a shared default factory for
 * creating it. When the ViewModel is cleared, onCleared resets the store by setting its size to
 * zero.
 */
package app.state;

import androidx.activity.i_2;
import androidx.lifecycle.ViewModel;

import viewmodel.ViewModelFactory;

import collection.ValueStore;

public final class StoreViewModel extends ViewModel {
   public static final ViewModelFactory DEFAULT_FACTORY = new ViewModelFactory(1);
   /**
    * Each instance creates and owns its own store, empty at construction.
    */
   public final ValueStore store = new ValueStore();

   @Override
   public final void onCleared() {
      ValueStore store = this.store;
      int size = store.size;
      if (size > 0) {
         i_2.requireNull(store.values[0]);
         throw null;
      } else {
         Object[] values = store.values;
         int index = 0;

         while (true) {
            if (index >= size) {
               store.size = 0;
               return;
            }

            values[index] = null;
            ++index;
         }
      }
   }
}
