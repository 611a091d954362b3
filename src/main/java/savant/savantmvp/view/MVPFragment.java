package savant.savantmvp.view;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import nucleus5.presenter.Presenter;
import nucleus5.view.ViewWithPresenter;

/**
 * A fragment driven by the presenter named in its RequiresPresenter annotation. The
 * presenter is made on first use, holds this fragment as its view between onResume and onPause,
 * and is destroyed with the fragment.
 */
public abstract class MVPFragment<P extends Presenter> extends Fragment implements ViewWithPresenter<P> {

    private final PresenterLifecycle<P> mPresenterLifecycle = new PresenterLifecycle<>(this);

    public P getPresenter() {
        return mPresenterLifecycle.getPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenterLifecycle.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenterLifecycle.onResume();
    }

    @Override
    public void onPause() {
        mPresenterLifecycle.onPause();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mPresenterLifecycle.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        mPresenterLifecycle.onDestroy();
        super.onDestroy();
    }
}
