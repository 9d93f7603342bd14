/*
 * Holds one praiser's archive id, name and head icon.
 */
package com.dorravex.OAConnect.Model.circle.details;

import java.util.Objects;

public class CircleDetailsPraiseInfo {
    private String archiveId;
    private String name;
    private String headIcon;

    public String getArchiveId() { return archiveId; }
    public void setArchiveId(String archiveId) { this.archiveId = archiveId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getHeadIcon() { return headIcon; }
    public void setHeadIcon(String headIcon) { this.headIcon = headIcon; }

    /**
     * Only archiveId decides equality, so contains and remove find an entry by that id regardless
     * of name or icon; hashCode uses the same field so hash sets agree.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof CircleDetailsPraiseInfo && Objects.equals(archiveId, ((CircleDetailsPraiseInfo) o).archiveId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(archiveId);
    }
}
