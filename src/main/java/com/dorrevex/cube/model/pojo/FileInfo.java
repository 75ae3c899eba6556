package com.dorrevex.cube.model.pojo;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * One file on the camera. url is its path on the camera (/DCIM/folder/NAME), format its type
 * (jpeg, mov, ...). Screens hand it on in Bundles; the thumbnail stays behind.
 */
public class FileInfo implements Serializable {
    private String url;
    private String name;
    private String format;
    private GroupInfo group;
    private transient Bitmap thumbnail;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public GroupInfo getGroup() {
        return group;
    }

    public void setGroup(GroupInfo group) {
        this.group = group;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }
}
