/*
 * Extends MsgDataJsonItemBaseModel with a system function enum and several String fields, all
 * public with plain accessors. It adds capitalised getters and setters for the inherited title,
 * content and url. There is no logic of its own, and every field stays null until set.
 */
package com.dorravex.OAConnect.Model.chat;

import com.dorravex.OAConnect.Data.MsgDataJsonDataSystemFunctionEnum;

public class MsgDataJsonItemSystemModel extends MsgDataJsonItemBaseModel {
    /**
     * Declared with a different enum type from the function field of MsgDataJsonItemModel, so a
     * value of one cannot be assigned to the other.
     */
    public MsgDataJsonDataSystemFunctionEnum function;
    public String id;
    public String article_title;
    public String anonymous;
    public String archive_id;
    public String head_icon;
    public String dateTimer;
    public String notifytImagePath;

    public MsgDataJsonDataSystemFunctionEnum getFunction() { return function; }
    public void setFunction(MsgDataJsonDataSystemFunctionEnum function) { this.function = function; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getArticle_title() { return article_title; }
    public void setArticle_title(String article_title) { this.article_title = article_title; }
    public String getAnonymous() { return anonymous; }
    public void setAnonymous(String anonymous) { this.anonymous = anonymous; }
    public String getArchive_id() { return archive_id; }
    public void setArchive_id(String archive_id) { this.archive_id = archive_id; }
    public String getHead_icon() { return head_icon; }
    public void setHead_icon(String head_icon) { this.head_icon = head_icon; }
    public String getDateTimer() { return dateTimer; }
    public void setDateTimer(String dateTimer) { this.dateTimer = dateTimer; }
    public String getNotifytImagePath() { return notifytImagePath; }
    public void setNotifytImagePath(String notifytImagePath) { this.notifytImagePath = notifytImagePath; }

    /**
     * These accessors read and write the inherited base fields directly, so any code holding the
     * object as MsgDataJsonItemBaseModel sees the same values.
     */
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
