package talvatra;

/**
 * A store of preferences by key: the key-value store of the settings root that keeps the view
 * states ({@link SettingsViewStateStore}).
 */
public interface PreferenceStore extends ViewStateStore {
}
