/*
 * Navigation calls the manual pages make on their host: open one topic page or close the manual.
 */
package com.fentalor.manual;

public interface ManualNavigator {
    public void showSearch();
    public void closeManual();
    public void showMenuDiv();
    public void showSearchSave();
    public void showMenuFunc();
    public void showJacket();
    public void showMyAlbum();
}
