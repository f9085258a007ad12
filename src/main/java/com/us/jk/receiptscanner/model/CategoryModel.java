package com.us.jk.receiptscanner.model;

/**
 * A list entry holding a category name and a mutable selected flag; the id is set only through the
 * constructor.
 */
public class CategoryModel {

    private int id;
    private String name;
    private boolean selected;

    public CategoryModel(int id, String name, boolean selected) {
        this.id = id;
        this.name = name;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
