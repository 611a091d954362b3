/*
 * Wraps one model value of any type; it is set once in the constructor and read through getModel.
 */
package com.selrono.controlapp.common;

public class MicroInteractionEntityItem<T> {
    private T model;

    public MicroInteractionEntityItem(T model) {
        this.model = model;
    }

    public T getModel() {
        return model;
    }
}
