/*
 * Pairs one entity with the HomeModel it came from, as a base that typed loads such as CameraLoad
 * extend; toString shows the entity label, or an empty string when it has none.
 */
package savant.savantmvp.model.environmental;

import com.selrono.core.data.SavantEntities;

import savant.savantmvp.model.sdk.HomeModel;

public class EnvironmentalLoad<E extends SavantEntities.Entity> {

    public final E entity;
    public final HomeModel homeModel;

    public EnvironmentalLoad(E entity, HomeModel homeModel) {
        super();
        this.entity = entity;
        this.homeModel = homeModel;
    }

    @Override
    public String toString() {
        return entity.label == null ? "" : entity.label;
    }

    public E getEntity() {
        return entity;
    }
}
