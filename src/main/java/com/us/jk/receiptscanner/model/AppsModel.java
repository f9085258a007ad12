/*
 * Plain data holder for an app listing: text fields for title, description, icon, link, package
 * name, button text and button color, plus a list of screenshot strings, each read and written
 * through a getter and setter.
 */
package com.us.jk.receiptscanner.model;

import java.util.ArrayList;

public class AppsModel {

    private String title;
    private String description;
    private String icon;
    private String link;
    private String packageName;
    private String buttonText;
    private String buttonColor;
    private ArrayList<String> screenshot;

    /**
     * Lets the object be created empty and filled field by field through the setters.
     */
    public AppsModel() {
    }

    /**
     * Sets every field except buttonColor, which stays null until setButtonColor is called.
     */
    public AppsModel(String title, String description, String icon, String link, String packageName, String buttonText, ArrayList<String> screenshot) {
        this.title = title;
        this.description = description;
        this.icon = icon;
        this.link = link;
        this.packageName = packageName;
        this.buttonText = buttonText;
        this.screenshot = screenshot;
    }

    public String getButtonColor() {
        return buttonColor;
    }

    public void setButtonColor(String buttonColor) {
        this.buttonColor = buttonColor;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Returns the stored list itself, so changes the caller makes show up in this object;
     * setScreenshot likewise keeps the caller's reference.
     */
    public ArrayList<String> getScreenshot() {
        return screenshot;
    }

    public void setScreenshot(ArrayList<String> screenshot) {
        this.screenshot = screenshot;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
