package android.databinding;

/**
 * The component that a data binding build generates for the app. The app declares no instance
 * binding adapters, so it has no getters.
 */
public interface DataBindingComponent {
}
