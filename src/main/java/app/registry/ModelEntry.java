package app.registry;

import app.loader.ModelLoader;

/**
 * A data class and the loader registered for it.
 */
public final class ModelEntry {
    public final Class dataClass;
    public final ModelLoader loader;

    /**
     * Both fields are fixed at construction, so an entry never changes.
     */
    public ModelEntry(Class dataClass, ModelLoader loader) {
        this.dataClass = dataClass;
        this.loader = loader;
    }
}
