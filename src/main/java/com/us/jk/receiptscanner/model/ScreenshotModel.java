/*
 * Holds three screenshot strings, each with its own getter and setter; all are null until set, and
 * there is no constructor beyond the default one.
 */
package com.us.jk.receiptscanner.model;

public class ScreenshotModel {

    private String screen_1;
    private String screen_2;
    private String screen_3;

    public String getScreen_1() {
        return screen_1;
    }

    public void setScreen_1(String screen_1) {
        this.screen_1 = screen_1;
    }

    public String getScreen_2() {
        return screen_2;
    }

    public void setScreen_2(String screen_2) {
        this.screen_2 = screen_2;
    }

    public String getScreen_3() {
        return screen_3;
    }

    public void setScreen_3(String screen_3) {
        this.screen_3 = screen_3;
    }
}
