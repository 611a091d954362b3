/*
 * Base for custom-screen element models, holding the element data and home model that subclasses
 * use for messages and states.
 */
package savant.savantmvp.model.customscreens;

import com.selrono.core.data.customscreens.items.Element;

import savant.savantmvp.model.sdk.HomeModel;

public abstract class ElementModel<T extends Element> {
    protected final T element;

    protected final HomeModel homeModel;

    public ElementModel(T element, HomeModel homeModel) {
        this.element = element;
        this.homeModel = homeModel;
    }
}
