// Stand-in for the unserved nucleus5 MVP library (Presenter), written from the app's callers:
// the presenter side of an MVP pair. The view drives it with create, takeView, dropView, save and
// destroy; subclasses react in the matching on... hooks.
package nucleus5.presenter;

import android.os.Bundle;

/**
 * @param <View> the type of view the presenter works with
 */
public class Presenter<View> {

    private View view;

    /**
     * Called once, right after the presenter is made. {@code savedState} is the bundle the
     * presenter filled in {@link #onSave} before its view was recreated, or null.
     */
    protected void onCreate(Bundle savedState) {
    }

    /**
     * Called once, when the presenter is no longer needed; the view has already been dropped.
     */
    protected void onDestroy() {
    }

    /**
     * Lets the presenter put what it needs to be recreated into {@code state}.
     */
    protected void onSave(Bundle state) {
    }

    /**
     * Called when a view attaches; {@link #getView()} returns it from now on.
     */
    protected void onTakeView(View view) {
    }

    /**
     * Called when the view detaches; {@link #getView()} still returns it during this call.
     */
    protected void onDropView() {
    }

    /**
     * The attached view, or null while none is attached.
     */
    public View getView() {
        return view;
    }

    public void create(Bundle savedState) {
        onCreate(savedState);
    }

    public void save(Bundle state) {
        onSave(state);
    }

    public void takeView(View view) {
        if (this.view != null && this.view != view) dropView();
        this.view = view;
        onTakeView(view);
    }

    /**
     * Detaches the view; does nothing when no view is attached.
     */
    public void dropView() {
        if (view == null) return;
        onDropView();
        view = null;
    }

    public void destroy() {
        dropView();
        onDestroy();
    }
}
