package nucleus5.view;

import nucleus5.presenter.Presenter;

/**
 * @param <P> The type of the presenter
 */
public interface ViewWithPresenter<P extends Presenter> {

}
