/*
 * Bundle keys the album pages use for the page type, the selected item, its folder type and its
 * index.
 */
package com.dorrevex.cube.view.album;

public class AlbumConstant {
    public static final String ITEM = "ITEM";
    public static final String FOLDER_TYPE = "FOLDER_TYPE";
    public static final String ALBUM_PAGE_TYPE = "ALBUM_PAGE_TYPE";
    public static final String ITEM_INDEX="ITEM_INDEX";
}
