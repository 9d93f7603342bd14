/*
 * Converts Gson objects describing services into ServiceModel instances. parseService maps a
 * single object and marks it level 1 only when it has a title. parseServiceList maps each element
 * of an array, marks every entry level 2 and tags it with the given label. Both copy a field only
 * when its key is present.
 */
package com.dorravex.OAConnect.Manager.parser;

import android.content.Context;

import com.dorravex.OAConnect.Model.ServiceModel;
import com.dorravex.OAConnect.UI.GlobalApplication;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 作用 我的服务 相关解析
 */
public class ServiceManager {
    /**
     * Application context read from GlobalApplication when the instance is constructed.
     */
    Context context;
    /**
     * Lazily created shared instance; the constructor is public, so callers can also create
     * separate instances.
     */
    private static ServiceManager instance = null;

    /**
     * 创建实例
     * @return ServiceManager
     */
    public static ServiceManager getInstance() {
        if (instance == null)
            instance = new ServiceManager();
        return instance;
    }

    public ServiceManager(){
        super();
        this.context = GlobalApplication.globalContext;
    }

    /**
     * There is no exception handling here, so a Gson getter that cannot convert a value throws to
     * the caller. serviceLevel becomes 1 only when title is present and otherwise keeps the
     * model's default. desktopUrl is stored as the description, and imgRate is read only by this
     * method.
     */
    public ServiceModel parseService(JsonObject object) {
        ServiceModel model = new ServiceModel();
        if(object.has("id")){
            model.serviceId = object.get("id").getAsString();
        }
        if(object.has("title")){
            model.serviceName = object.get("title").getAsString();
            model.serviceLevel = 1;
        }
        if(object.has("img")){
            model.serviceIcon = object.get("img").getAsString();
        }
        if(object.has("url")){
            model.serviceUrl = object.get("url").getAsString();
        }
        if(object.has("desktopUrl")){
            model.serviceDesp = object.get("desktopUrl").getAsString();
        }
        if(object.has("appVersion")){
            model.serviceVersion = object.get("appVersion").getAsFloat();
        }
        if(object.has("imgRate")){
            model.imgRate = object.get("imgRate").getAsString();
        }
        return model;
    }
    /**
     * A null array gives an empty list. Any exception, such as an element that is not an object,
     * ends the loop and is logged, so the list keeps the entries parsed before it. Unlike
     * parseService, this reads isLogin and isNative but not imgRate, and it sets level 2 on every
     * entry whether or not a title is present.
     */
    public <T> List<T> parseServiceList(JsonArray jsonArrayRoomList ,String lable) {
       List<T> list = new ArrayList<T>();
       if(jsonArrayRoomList==null){
            return list;
        }
        try{
           for (int i = 0; i < jsonArrayRoomList.size(); i++) {
               JsonObject jsonObj = jsonArrayRoomList.get(i).getAsJsonObject();
               ServiceModel model = new ServiceModel();
               if (jsonObj.has("id")) {
                   model.serviceId = jsonObj.get("id").getAsString();
               }
               if (jsonObj.has("title")) {
                   model.serviceName = jsonObj.get("title").getAsString();
               }
               if (jsonObj.has("img")) {
                   model.serviceIcon = jsonObj.get("img").getAsString();
               }
               if (jsonObj.has("url")) {
                   model.serviceUrl = jsonObj.get("url").getAsString();
               }
               if (jsonObj.has("desktopUrl")) {
                   model.serviceDesp = jsonObj.get("desktopUrl").getAsString();
               }
               if (jsonObj.has("appVersion")) {
                   model.serviceVersion = jsonObj.get("appVersion").getAsFloat();
               }
               if (jsonObj.has("isLogin")) {
                   model.isLogin = jsonObj.get("isLogin").getAsBoolean();
               }
               if (jsonObj.has("isNative")) {
                   model.isNative = jsonObj.get("isNative").getAsBoolean();
               }
               model.serviceLevel = 2;
               model.serviceType = lable;
               // Unchecked cast; the list holds ServiceModel objects whatever T is.
               list.add((T)model);
           }
       }
       catch(Exception e)
       {
           e.printStackTrace();
       }
       return  list;

    }
}
