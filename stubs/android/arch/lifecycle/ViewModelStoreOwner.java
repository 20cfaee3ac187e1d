// Stand-in for android.arch.lifecycle.ViewModelStoreOwner (android.arch.lifecycle:viewmodel, served only
// by Google's Maven): the support library's FragmentActivity and Fragment implement it, and the JVM needs
// it to load them when Glide 3 checks for support types. No member is called.
package android.arch.lifecycle;

public interface ViewModelStoreOwner {
}
