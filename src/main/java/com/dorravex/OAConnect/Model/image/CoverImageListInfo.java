/*
 * Wrapper holding a list of CoverImageInfo, which may be null.
 */
package com.dorravex.OAConnect.Model.image;

import java.util.List;

public class CoverImageListInfo {
    private List<CoverImageInfo> infos;

    public List<CoverImageInfo> getInfos() { return infos; }
}
