/*
 * Takes a bus and home model but stores or uses neither.
 */
package savant.savantmvp.model.av.lmq;

import com.squareup.otto.Bus;

import savant.savantmvp.model.sdk.HomeModel;

public class LMQModel {

    //Constructors
    public LMQModel(Bus bus, HomeModel homeModel) {
    }

}
