/*
 * A plain event that carries a message id, text, timestamp and integer type code, with the
 * constants supplying the codes; every field is public and can be changed after construction.
 */
package com.dorravex.OAConnect.Model.eventbus.domain;

import java.util.Date;

public class MsgEvent {
    public static final int TYPE_REFRUSH=0;//刷新
    public static final int TYPE_NEW = 1;//新增
    public static final int TYPE_UPDATE = 2;//更新
    public static final int TYPE_DELETE = 3;//删除
    public static final int TYPE_REMOVE = 4;//移除
    public static final int TYPE_CREATE = 5;//添加数据
    public static final int TYPE_BACK = 6;
    public static final int TYPE_LOGIN = 999;//登录
    public static final int TYPE_LOGOUT = 1000;//登出

    public String mid;
    public String content;
    public Date datetime;
    public int type;

    /**
     * Stores the arguments as given, with no null or range checks on type.
     */
    public MsgEvent(String mid,String content,Date datetime,int type){
        this.mid=mid;
        this.content=content;
        this.datetime=datetime;
        this.type=type;
    }
}
