/*
 * Pairs a File with a parameter name and a content type, all fixed at construction because there
 * are no setters.
 */
package com.dorravex.OAConnect.Model.circle;

import java.io.File;

public class FormFile {
    private File file;
    private String parameterName;
    private String contentType;

    public FormFile(File file, String parameterName, String contentType) {
        this.file = file;
        this.parameterName = parameterName;
        this.contentType = contentType;
    }

    public File getFile() { return file; }
    public String getParameterName() { return parameterName; }
    public String getContentType() { return contentType; }

    /**
     * Reads the name from the File on each call, and throws NullPointerException if the file was
     * null.
     */
    public String getFilname() { return file.getName(); }
}
