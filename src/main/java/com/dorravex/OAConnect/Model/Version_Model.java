/*
 * Holds version fields as plain public fields, with getters and setters that only read or assign
 * them. Nothing is validated or derived. version_number is a long, version_id and version_force
 * are ints, and every other field is a String.
 */
package com.dorravex.OAConnect.Model;

public class Version_Model {
    public int version_id;
    public String version_name;
    /**
     * A long, so it can hold values beyond the int range that version_id is limited to.
     */
    public long version_number;
    public String version_isNew;
    public String version_desc;
    public int version_force;
    public String apkUrl;
    public String newVersion;

    public int getversion_id() { return version_id; }
    public void setversion_id(int version_id) { this.version_id = version_id; }
    public void setversion_name(String version_name) { this.version_name = version_name; }
    public long getversion_number() { return version_number; }
    public void setversion_number(long version_number) { this.version_number = version_number; }
    public void setversion_isNew(String version_isNew) { this.version_isNew = version_isNew; }
    public String getversion_desc() { return version_desc; }
    public void setversion_desc(String version_desc) { this.version_desc = version_desc; }
    public int getversion_force() { return version_force; }
    public void setversion_force(int version_force) { this.version_force = version_force; }
    public String getApkUrl() { return apkUrl; }
    public void setApkUrl(String apkUrl) { this.apkUrl = apkUrl; }
    public String getNewVersion() { return newVersion; }
    public void setNewVersion(String newVersion) { this.newVersion = newVersion; }
}
