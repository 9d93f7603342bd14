/*
 * Public-field options for picking photos; width and height limits are strings.
 */
package com.dorravex.OAConnect.Model.webview;

public class PhotoModel {
    public String sizeType;
    public String maxWidth;
    public String maxHeight;
    public String sourceType;
    public String uploadSource;
    public int maxCount;
}
