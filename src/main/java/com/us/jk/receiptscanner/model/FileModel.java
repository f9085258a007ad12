/*
 * A mutable record for one saved file, filled through setters. FileAdapter shows the name, the
 * time string and the size passed to FileSizeFormat.formatSize, and reads the selected flag for
 * its check icon; milliseconds is a separate raw value kept beside the display string time.
 */
package com.us.jk.receiptscanner.model;

public class FileModel {

    private int id;
    private String name;
    private long milliseconds;
    private String time;
    private long size;
    private String path;
    /**
     * Changed through FileAdapter.selectItem and kept across rebinds.
     */
    private boolean selected;

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getMilliseconds() {
        return milliseconds;
    }

    public void setMilliseconds(long milliseconds) {
        this.milliseconds = milliseconds;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
