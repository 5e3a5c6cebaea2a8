package app.loader;

/**
 * Loads data for a model class registered in app.viewmodel.Registry.
 */
public interface ModelLoader {
}
