package android.arch.lifecycle;

/**
 * Stand-in for the app's SimpleLifecycleObserver helper, which no registry serves: an observer
 * whose six lifecycle callbacks do nothing until a subclass overrides the ones it needs.
 * It implements the lifecycle library's package-private FullLifecycleObserver, so
 * Lifecycle.addObserver dispatches each event to the matching method.
 */
public class SimpleLifecycleObserver implements FullLifecycleObserver {

    @Override
    public void onCreate(LifecycleOwner owner) {
    }

    @Override
    public void onStart(LifecycleOwner owner) {
    }

    @Override
    public void onResume(LifecycleOwner owner) {
    }

    @Override
    public void onPause(LifecycleOwner owner) {
    }

    @Override
    public void onStop(LifecycleOwner owner) {
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
    }
}
