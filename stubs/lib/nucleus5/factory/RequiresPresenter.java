// Stand-in for the unserved nucleus5 MVP library (RequiresPresenter), written from the app's callers:
// names the presenter class a view needs; the view side (savant.savantmvp.view.PresenterLifecycle) reads it
// at run time and creates the presenter through its no-argument constructor.
package nucleus5.factory;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import nucleus5.presenter.Presenter;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RequiresPresenter {
    Class<? extends Presenter> value();
}
