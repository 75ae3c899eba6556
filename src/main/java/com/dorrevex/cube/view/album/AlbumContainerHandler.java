/*
 * Lets hosted album pages report their current page and folder type to the host activity.
 */
package com.dorrevex.cube.view.album;

public interface AlbumContainerHandler {
    void setPage(AlbumPageType page);
    void setFolderType(FolderType folderType);
}
