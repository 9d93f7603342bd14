package com.dorravex.OAConnect.Model.circle.details;

public class CircleDetailsPostPraiseInfo {
    private String archiveId;
    private String name;

    public String getArchiveId() { return archiveId; }
    public void setArchiveId(String archiveId) { this.archiveId = archiveId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
