// Stand-in for androidx.databinding's DataBindingComponent (the data binding runtime, not served
// here; only databinding-common is): the holder of binding adapter instances, which the app has none of.
package androidx.databinding;

public interface DataBindingComponent {
}
