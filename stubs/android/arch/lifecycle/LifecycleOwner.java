// Stand-in for android.arch.lifecycle.LifecycleOwner (android.arch.lifecycle:common, served only by
// Google's Maven): the support library's SupportActivity and Fragment implement it, and the JVM needs
// it to load them when Glide 3 checks for support types. No member is called.
package android.arch.lifecycle;

public interface LifecycleOwner {
}
