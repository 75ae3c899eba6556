/*
 * Album page kinds, each tagged with its own name, for example FILE_LIST with "FILE_LIST".
 * AlbumActivity matches intent extras against these tags.
 */
package com.dorrevex.cube.view.album;

public enum AlbumPageType {
        FOLDER("FOLDER"), FILE_LIST("FILE_LIST"),FILE_DETAIL("FILE_DETAIL");

        private String tag;

        AlbumPageType(String tag) {
            this.tag = tag;
        }

        public String getTag() {
            return tag;
        }
    }
