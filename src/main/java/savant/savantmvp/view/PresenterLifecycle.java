package savant.savantmvp.view;

import android.os.Bundle;

import nucleus5.factory.RequiresPresenter;
import nucleus5.presenter.Presenter;

/**
 * The presenter side of an MVP view: makes the presenter named by the view's RequiresPresenter
 * annotation (none without it), restores it from saved state, and hands it the view while the
 * view is shown.
 *
 * The saved state keeps the presenter's own bundle under "presenter" inside the view's
 * "presenter_state" bundle.
 */
final class PresenterLifecycle<P extends Presenter> {
    static final String PRESENTER_STATE_KEY = "presenter_state";
    static final String PRESENTER_KEY = "presenter";

    private final Object mView;
    private P mPresenter;
    private Bundle mPresenterState;

    PresenterLifecycle(Object view) {
        mView = view;
    }

    /**
     * Keeps the presenter's saved bundle for the presenter that getPresenter makes next.
     */
    void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            Bundle state = savedInstanceState.getBundle(PRESENTER_STATE_KEY);
            mPresenterState = state != null ? state.getBundle(PRESENTER_KEY) : null;
        }
    }

    P getPresenter() {
        if (mPresenter == null) {
            mPresenter = newPresenter();
            if (mPresenter == null) return null;
            mPresenter.create(mPresenterState);
            mPresenterState = null;
        }
        return mPresenter;
    }

    void onResume() {
        if (getPresenter() != null)
            getPresenter().takeView(mView);
    }

    void onPause() {
        if (mPresenter != null)
            mPresenter.dropView();
    }

    void onSaveInstanceState(Bundle outState) {
        Bundle presenterBundle = new Bundle();
        if (getPresenter() == null) return;
        getPresenter().save(presenterBundle);
        Bundle state = new Bundle();
        state.putBundle(PRESENTER_KEY, presenterBundle);
        outState.putBundle(PRESENTER_STATE_KEY, state);
    }

    /**
     * The presenter is not kept past its view; a recreated view restores a new one from the
     * saved state.
     */
    void onDestroy() {
        if (mPresenter != null) {
            mPresenter.dropView();
            mPresenter.destroy();
            mPresenter = null;
        }
    }

    private P newPresenter() {
        for (Class<?> type = mView.getClass(); type != null; type = type.getSuperclass()) {
            RequiresPresenter annotation = type.getAnnotation(RequiresPresenter.class);
            if (annotation != null) {
                try {
                    return (P) annotation.value().getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create presenter " + annotation.value().getName(), e);
                }
            }
        }
        // A view without the annotation has no presenter.
        return null;
    }
}
