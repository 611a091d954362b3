package savant.savantmvp.view;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import nucleus5.presenter.Presenter;
import nucleus5.view.ViewWithPresenter;

/**
 * An activity driven by the presenter named in its RequiresPresenter annotation. The presenter
 * is made on first use, holds this activity as its view between onResume and onPause, and is
 * destroyed with the activity.
 */
public abstract class MVPActivity<P extends Presenter> extends AppCompatActivity implements ViewWithPresenter<P> {

    private final PresenterLifecycle<P> mPresenterLifecycle = new PresenterLifecycle<>(this);

    public P getPresenter() {
        return mPresenterLifecycle.getPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenterLifecycle.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPresenterLifecycle.onResume();
    }

    @Override
    protected void onPause() {
        mPresenterLifecycle.onPause();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mPresenterLifecycle.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        mPresenterLifecycle.onDestroy();
        super.onDestroy();
    }
}
