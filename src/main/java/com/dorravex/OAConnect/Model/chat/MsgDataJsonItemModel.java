/*
 * Extends MsgDataJsonItemBaseModel with image, size, time, function and card fields, all public.
 * It exposes the inherited title, content and url through lowercase accessors, and title and
 * content also through capitalised getters. Both getter spellings return the same field, so either
 * name reads the same value.
 */
package com.dorravex.OAConnect.Model.chat;

import com.dorravex.OAConnect.Data.CardTypeEnum;
import com.dorravex.OAConnect.Data.MsgDataJsonDataFunctionEnum;

public class MsgDataJsonItemModel extends MsgDataJsonItemBaseModel {
    public String imgurl;
    public String isimg;
    public String size;
    public String dateTimer;
    public MsgDataJsonDataFunctionEnum function;
    public CardTypeEnum cardType;
    public String cardID;
    public String bigImg;

    public String getimgurl() { return imgurl; }
    public void setimgurl(String imgurl) { this.imgurl = imgurl; }
    public String getisimg() { return isimg; }
    public void setisimg(String isimg) { this.isimg = isimg; }
    public String getSize() { return size; }
    public void setSize(String size) { this.size = size; }
    public String getDateTimer() { return dateTimer; }
    public void setDateTimer(String dateTimer) { this.dateTimer = dateTimer; }
    public MsgDataJsonDataFunctionEnum getFunction() { return function; }
    public void setFunction(MsgDataJsonDataFunctionEnum function) { this.function = function; }
    public CardTypeEnum getCardType() { return cardType; }
    public String getCardID() { return cardID; }
    public void setCardID(String cardID) { this.cardID = cardID; }
    public String getBigImg() { return bigImg; }
    public void setBigImg(String bigImg) { this.bigImg = bigImg; }

    /**
     * The setter for cardType goes by setCardTyp; apart from the public field, this is the only
     * way to assign it here.
     */
    public void setCardTyp(CardTypeEnum cardType) { this.cardType = cardType; }
    public String gettitle() { return title; }
    public void settitle(String title) { this.title = title; }
    /**
     * getTitle and getContent have no matching capitalised setters; only settitle and setcontent
     * assign those fields through methods.
     */
    public String getTitle() { return title; }
    public String getcontent() { return content; }
    public void setcontent(String content) { this.content = content; }
    public String getContent() { return content; }
    public String geturl() { return url; }
    public void seturl(String url) { this.url = url; }
}
