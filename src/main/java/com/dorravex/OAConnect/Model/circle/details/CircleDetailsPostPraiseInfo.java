/*
 * Holds one praise entry as an archive id and a name.
 */
package com.dorravex.OAConnect.Model.circle.details;

import java.util.Objects;

public class CircleDetailsPostPraiseInfo {
    private String archiveId;
    private String name;

    public String getArchiveId() { return archiveId; }
    public void setArchiveId(String archiveId) { this.archiveId = archiveId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    /**
     * Matches by archiveId only, so removing a praise from a list drops the entry with that id
     * even if the name differs; hashCode uses the same field.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof CircleDetailsPostPraiseInfo && Objects.equals(archiveId, ((CircleDetailsPostPraiseInfo) o).archiveId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(archiveId);
    }
}
