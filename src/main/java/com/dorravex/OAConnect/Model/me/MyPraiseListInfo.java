/*
 * Read-only list of praise entries together with an int count. Count and the list are separate
 * fields, so count need not equal the list size, and the list may be null. Each entry holds only
 * strings: an archive id, name, head icon, date, remark and an anonymous marker.
 */
package com.dorravex.OAConnect.Model.me;

import java.util.List;

public class MyPraiseListInfo {
    private int count;
    private List<MyPraiseListInfo.PraiseListInfo> praiseList;

    public int getCount() { return count; }
    public List<MyPraiseListInfo.PraiseListInfo> getPraiseList() { return praiseList; }

    public static class PraiseListInfo {
        private String archiveId;
        private String name;
        private String headIcon;
        private String date;
        private String remark;
        private String anonymous;

        public String getArchiveId() { return archiveId; }
        public String getName() { return name; }
        public String getHeadIcon() { return headIcon; }
        public String getDate() { return date; }
        public String getRemark() { return remark; }
        public String getAnonymous() { return anonymous; }
    }
}
