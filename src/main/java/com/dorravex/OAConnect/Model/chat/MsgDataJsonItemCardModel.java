/*
 * Holds card fields as public Strings that start as "", plus a function_enum, each with a plain
 * getter and setter. The nested enum pairs each constant with an int, and getFunctionEnum maps an
 * int back to its constant.
 */
package com.dorravex.OAConnect.Model.chat;

public class MsgDataJsonItemCardModel {
    /**
     * Unlike the String fields, this has no default, so getFunction returns null until it is set.
     */
    public MsgDataJsonItemCardModel.function_enum function;
    public String expand = "";
    public String topTitle = "";
    public String centerTopTxt = "";
    public String centerImgUrl = "";
    public String centerBottomTxt = "";
    public String bottomTitle = "";
    public String url = "";

    public MsgDataJsonItemCardModel.function_enum getFunction() { return function; }
    public void setFunction(MsgDataJsonItemCardModel.function_enum function) { this.function = function; }
    public String getExpand() { return expand; }
    public void setExpand(String expand) { this.expand = expand; }
    public String getTopTitle() { return topTitle; }
    public void setTopTitle(String topTitle) { this.topTitle = topTitle; }
    public String getCenterTopTxt() { return centerTopTxt; }
    public void setCenterTopTxt(String centerTopTxt) { this.centerTopTxt = centerTopTxt; }
    public String getCenterImgUrl() { return centerImgUrl; }
    public void setCenterImgUrl(String centerImgUrl) { this.centerImgUrl = centerImgUrl; }
    public String getCenterBottomTxt() { return centerBottomTxt; }
    public void setCenterBottomTxt(String centerBottomTxt) { this.centerBottomTxt = centerBottomTxt; }
    public String getBottomTitle() { return bottomTitle; }
    public void setBottomTitle(String bottomTitle) { this.bottomTitle = bottomTitle; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }

    public enum function_enum {
        audio(1), txt_audio(2);

        private final int value;

        function_enum(int value) { this.value = value; }

        public int getValue() { return value; }

        /**
         * Linear scan over values(). 1 gives audio and 2 gives txt_audio; any other number, such
         * as 0 or 3, returns null, so callers must handle null rather than expect an exception.
         */
        public static function_enum getFunctionEnum(int value) {
            for (function_enum e : values()) {
                if (e.value == value) {
                    return e;
                }
            }
            return null;
        }
    }
}
