/*
 * Describes the label a user has picked as a first-level LabelModel and an optional second-level
 * one, and reads its display properties from them. Each getter prefers level2_model when it is
 * non-null and level2 is positive, falls back to level1_model, and otherwise returns the field's
 * current value. The resolved value is written back into the field, so after both models are
 * cleared a getter still returns the last value it resolved.
 */
package com.dorravex.OAConnect.Model.label;

import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.StringUtil;

import java.io.Serializable;

/**
 * 用户选择的label
 */
public class UserLabelModel implements Serializable {
    /**
     * level2 acts as a switch: the second-level model is consulted only when level2 is above 0; no
     * getter here other than getLevel1 reads level1.
     */
    int level1 = 0;
    int level2 = 0;
    LabelModel level1_model;
    LabelModel level2_model;

    String label="";//标签名称
    String labelImage="";//标签图标
    String product="";//判断是原生还是H5
    String site="";//原生地址
    String icon="";//底部状态栏图标(未登录)
    String desktopUrl="";//单点登录到微应用的URL
    String iconSelect="";//底部状态栏图标_选中
    String iconUnselect="";//底部状态栏图标_未选中

    boolean isLogin=false;//图标是否要判断是否登录显示


    public int getLevel1() {
        return level1;
    }

    public void setLevel1(int level1) {
        this.level1 = level1;
    }

    public int getLevel2() {
        return level2;
    }

    public void setLevel2(int level2) {
        this.level2 = level2;
    }

    public LabelModel getLevel1_model() {
        return level1_model;
    }

    public void setLevel1_model(LabelModel level1_model) {
        this.level1_model = level1_model;
    }

    public LabelModel getLevel2_model() {
        return level2_model;
    }

    public void setLevel2_model(LabelModel level2_model) {
        this.level2_model = level2_model;
    }

    public String getLabel() {
        if(level2_model!=null&&level2>0){
            label=level2_model.getLabel();
        }else if(level1_model!=null){
            label=level1_model.getLabel();
        }
        return label;
    }

    public String getProduct() {
        if(level2_model!=null&&level2>0){
            product=level2_model.getProduct();
        }else if(level1_model!=null){
            product=level1_model.getProduct();
        }
        return product;
    }

    /**
     * Stricter than the other getters: a selected second-level label with an empty site falls back
     * to level1_model's site, so level2=1 with a child site of "" yields the parent's site. Each
     * branch is logged.
     */
    public String getSite() {
        if(level2_model!=null&&StringUtil.isNotEmpty(level2_model.getSite())&&level2>0){
            AppLog.info("main------get----getSite:1");
            site=level2_model.getSite();
        }else if(level1_model!=null){
            site=level1_model.getSite();
            AppLog.info("main------get----getSite:2");
        }
        AppLog.info("main------get----getSite:"+site);
        return site;
    }

    public String getIcon() {
        if(level2_model!=null&&level2>0){
            icon=level2_model.getIcon();
        }else if(level1_model!=null){
            icon=level1_model.getIcon();
        }
        return icon;
    }

    public String getIconSelect() {

        if(level2_model!=null&&level2>0){
            iconSelect=level2_model.getIconSelect();
        }else if(level1_model!=null){
            iconSelect=level1_model.getIconSelect();
        }
        return iconSelect;
    }

    public String getIconUnselect() {
        if(level2_model!=null&&level2>0){
            iconUnselect=level2_model.getIconUnselect();
        }else if(level1_model!=null){
            iconUnselect=level1_model.getIconUnselect();
        }
        return iconUnselect;
    }

    /**
     * Uses the same precedence for the login flag; with no model set it stays false until a model
     * has supplied true.
     */
    public boolean isLogin() {
        if(level2_model!=null&&level2>0){
            isLogin=level2_model.isLogin();
        }else if(level1_model!=null){
            isLogin=level1_model.isLogin();
        }
        return isLogin;
    }


}
