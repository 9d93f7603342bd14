/*
 * Public-field video options: size and time limits plus upload bucket, queue, token, path and
 * name.
 */
package com.dorravex.OAConnect.Model.webview;

public class VideoModel {
    public int maxSize;
    public int maxTimer;
    public String bucket;
    public String queueName;
    public String token;
    public String path;
    public String fileName;
}
