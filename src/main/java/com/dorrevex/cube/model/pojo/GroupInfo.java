package com.dorrevex.cube.model.pojo;

import java.io.Serializable;

/**
 * The group a camera file belongs to: mode is the CameraMode tag it was shot in.
 */
public class GroupInfo implements Serializable {
    private String mode;

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }
}
