package com.lorlavan.quavalia.adapters.model;

/**
 * One row of the main screen's actions list: an image resource and its text.
 */
public class Model {
    private final int id;
    private final String value;

    public Model(int id, String value) {
        this.id = id;
        this.value = value;
    }

    public int getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}
