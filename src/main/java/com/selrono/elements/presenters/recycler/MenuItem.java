/*
 * Holds a display title together with a model object of any type; both are set only at
 * construction.
 */
package com.selrono.elements.presenters.recycler;

public class MenuItem<T> {

    private String title;
    private T model;

    public MenuItem(String title, T model) {
        this.title = title;
        this.model = model;
    }

    public String getTitle() { return title; }

    public T getModel() { return model; }
}
