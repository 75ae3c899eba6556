package com.dorrevex.cube.model.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the camera's DCIM listing. amount is the number of entries in this page, as the
 * camera counts it; it stays null when the reply could not be read, which ends the paging.
 */
public class FileInfoResponse {
    private String amount;
    private List<FileInfo> fileList = new ArrayList<FileInfo>();

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public List<FileInfo> getFileList() {
        return fileList;
    }
}
