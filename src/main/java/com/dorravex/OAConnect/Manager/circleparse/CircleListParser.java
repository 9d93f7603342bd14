/*
 * Turns a circle-page JSON string into three results: the pinned top posts, the ordinary posts and
 * the circle name. Each array element is handed to the shared CirclePostParser instance, so this
 * class only walks the arrays. Each method parses the string on its own and swallows
 * JSONException, but each returns a different fallback.
 */
package com.dorravex.OAConnect.Manager.circleparse;

import com.dorravex.OAConnect.Model.circle.circle_list_model;
import com.dorravex.OAConnect.Model.circle.circle_post_top_info;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleListParser {

    static CircleListParser instance;
    /**
     * The instance is created lazily on the first call. The constructor is public, so other
     * instances can also exist.
     */
    public static CircleListParser getInstance() {
        if(instance==null){
            instance=new CircleListParser();
        }
        return instance;
    }

    public CircleListParser(){}

    public List<circle_post_top_info> parseTopList(String jsonStr){
        List<circle_post_top_info> topList =null;
        try {
            // The list is created before parsing, so the result is never null. Malformed JSON
            // gives an empty list, and a bad element mid-array keeps the elements parsed before
            // it.
            topList =new ArrayList<>();
            JSONObject parentJsonObjs=new JSONObject(jsonStr);
            if(parentJsonObjs.has("topList")) {
                JSONArray topJsonObjsList = parentJsonObjs.getJSONArray("topList");
                for (int i = 0; i < topJsonObjsList.length(); i++) {
                    topList.add(CirclePostParser.getInstance().parseTopInfo(topJsonObjsList.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return topList;
    }

    public List<circle_list_model> parsePostList(String jsonStr){
        try {
            List<circle_list_model> list = null;
            JSONObject parentJsonObjs=null;
            try {
                parentJsonObjs=new JSONObject(jsonStr);
                // A missing postList key throws here and makes the method return null, unlike
                // parseTopList, which returns an empty list.
                JSONArray postJsonObjsList=parentJsonObjs.getJSONArray("postList");
                list=new ArrayList<>();
                for(int i=0;i<postJsonObjsList.length();i++){
                    list.add(CirclePostParser.getInstance().parseListModel(postJsonObjsList.getJSONObject(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                list = null;
            }
            return list;
        } finally {

        }
    }


    public String parseCircleName(String jsonStr){
        // Stays empty when the string is not valid JSON or lacks circleName.
        String circleName="";
        try {

            JSONObject parentJsonObjs=new JSONObject(jsonStr);
            circleName=parentJsonObjs.getString("circleName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return circleName;
    }
}
