/*
 * Public-field holder for a goods entry: name, weight, sign, maker, area, image, and a list of
 * nested KV pairs.
 */
package com.dorravex.OAConnect.Model.pig;

import java.util.List;

public class PigMapJingJiaGoodsInfo {
    public String goodsName;
    public String weight;
    public String authSign;
    public String manuName;
    public String areaName;
    public String img;
    public List<PigMapJingJiaGoodsInfo.KV> kvList;

    public static class KV {
        public String k;
        public String v;
    }
}
