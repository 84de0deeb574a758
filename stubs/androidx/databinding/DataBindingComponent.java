/* Stand-in for the data-binding runtime (see ViewDataBinding): the component bindings are handed. */
package androidx.databinding;

public interface DataBindingComponent {
}
