/*
 * Holds the fields of one upload result in private Strings and is Serializable. uploadType has
 * only a setter, with no getter here to read it back.
 */
package com.dorravex.OAConnect.Model;

import java.io.Serializable;

public class UploadModel implements Serializable {
    /**
     * ret is a String, so a numeric result code must be parsed or compared as text.
     */
    private String ret;
    private String uploadType;
    private String smallIcon;
    private String filepath;
    /**
     * fileSize is also a String.
     */
    private String fileSize;
    private String fileName;
    private String fileCode;

    public String getRet() { return ret; }
    public void setRet(String ret) { this.ret = ret; }
    public void setUploadType(String uploadType) { this.uploadType = uploadType; }
    public String getSmallIcon() { return smallIcon; }
    public void setSmallIcon(String smallIcon) { this.smallIcon = smallIcon; }
    public String getFilepath() { return filepath; }
    public void setFilepath(String filepath) { this.filepath = filepath; }
    public String getFileSize() { return fileSize; }
    public void setFileSize(String fileSize) { this.fileSize = fileSize; }
    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public String getFileCode() { return fileCode; }
    public void setFileCode(String fileCode) { this.fileCode = fileCode; }
}
