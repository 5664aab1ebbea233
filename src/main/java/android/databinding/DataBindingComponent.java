package android.databinding;

/**
 * The component the data binding compiler generates for an app: it lists getters for the binding
 * adapters that are instance methods, and DataBindingUtil and ViewDataBinding (library 1.3.1) pass
 * it to every binding. All binding adapters of this project are static methods, so it has no
 * members.
 */
public interface DataBindingComponent {
}
