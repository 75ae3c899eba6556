/*
 * Lets a page be told to show or hide its progress indicator.
 */
package com.dorrevex.cube.view.album;

public  interface IFileViewPage {
      public void showProgress(boolean show);
}
