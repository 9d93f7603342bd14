/*
 * Holds the title, content, image URL and link of a share, plus its channel, behind lower-case
 * accessors, and is Serializable.
 */
package com.dorravex.OAConnect.Model;

import com.dorravex.OAConnect.Data.ChannelTypeEnum;
import java.io.Serializable;

public class SharePublicAccountModel implements Serializable {
    /**
     * The four strings start null until set.
     */
    public String title;
    public String content;
    public String imgurl;
    public String url;
    /**
     * Defaults to ChannelTypeEnum.ALL, but setChannel stores whatever it is given, null included.
     */
    public ChannelTypeEnum channel = ChannelTypeEnum.ALL;

    public String gettitle() { return title; }
    public void settitle(String title) { this.title = title; }
    public String getcontent() { return content; }
    public void setcontent(String content) { this.content = content; }
    public String getimgurl() { return imgurl; }
    public void setimgurl(String imgurl) { this.imgurl = imgurl; }
    public String geturl() { return url; }
    public void seturl(String url) { this.url = url; }
    public ChannelTypeEnum getChannel() { return channel; }
    public void setChannel(ChannelTypeEnum channel) { this.channel = channel; }
}
