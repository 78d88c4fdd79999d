// Stand-in for the interface that the data-binding compiler generates inside each app (it is on no
// class path; this build runs no data-binding compiler). The app declares no binding adapters that
// take a component, so it is empty, as the generated one is then.
package androidx.databinding;

public interface DataBindingComponent {
}
