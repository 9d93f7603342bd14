/*
 * Public-field options for photo upload: source type, bucket name, maximum count.
 */
package com.dorravex.OAConnect.Model.webview;

public class QiniuPhotoModel {
    public String sourceType;
    public String bucketName;
    public int maxCount;
}
