/*
 * A language list entry: id and name fixed at construction, and a checked flag that may be toggled
 * later.
 */
package com.us.jk.receiptscanner.model;

public class LanguageModel {

    private int id;
    private String name;
    private boolean checked;

    public LanguageModel(int id, String name, boolean checked) {
        this.id = id;
        this.name = name;
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
