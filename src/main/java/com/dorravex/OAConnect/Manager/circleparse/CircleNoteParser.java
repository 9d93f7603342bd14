/*
 * Builds a circle_note_normal_model from a post JSON string. The text comes from the detail object
 * and the image URLs from the top-level imgList array. parseNote reads imgList once per image node
 * name. Only if both passes find nothing does it reread imgList as plain strings through the
 * fallback. Malformed JSON or a missing detail object propagates as JSONException, while
 * image-parsing failures are caught and yield what was collected.
 */
package com.dorravex.OAConnect.Manager.circleparse;

import com.dorravex.OAConnect.Model.circle.circle_note_normal_model;
import com.dorravex.OAConnect.Util.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleNoteParser {

    static CircleNoteParser instance;
    public static CircleNoteParser getInstance() {
        if(instance==null){
            instance=new CircleNoteParser();
        }
        return instance;
    }

    public CircleNoteParser(){}

    public circle_note_normal_model parseNormalNote(String jsonStr) throws JSONException {
        // Delegates unchanged to parseNote.
        return parseNote(jsonStr);
    }

    public circle_note_normal_model parseNote(String jsonStr) throws JSONException {
        JSONObject postObj=new JSONObject(jsonStr);
        JSONObject detailObj = postObj.getJSONObject("detail");
        circle_note_normal_model model=new circle_note_normal_model();
        if(detailObj.has("title") && StringUtil.isNotEmpty((Object) detailObj.getString("title")))
            model.setTitle(detailObj.getString("title"));
        // This check runs after title, so when both are non-empty, shareSummary is the title kept.
        // The same order makes summary win over content below.
        if(detailObj.has("shareSummary") && StringUtil.isNotEmpty((Object) detailObj.getString("shareSummary")))
            model.setTitle(detailObj.getString("shareSummary"));

        if(detailObj.has("content") && StringUtil.isNotEmpty((Object) detailObj.getString("content")))
            model.setContent(detailObj.getString("content"));
        if(detailObj.has("summary") && StringUtil.isNotEmpty((Object) detailObj.getString("summary")))
            model.setContent(detailObj.getString("summary"));
        //图片列表
        model.setPostImageList(parseImageNodes(postObj, "postImage"));
        model.setSmallImageList(parseImageNodes(postObj, "smallImage"));

        // Both lists are empty when imgList is absent, empty or an empty string, or when its
        // elements lack the node names. The fallback then fills each list with its own separately
        // built copy of the same URLs.
        if(model.getSmallImageList().size()<=0 && model.getPostImageList().size()<=0){
            model.setPostImageList(parseImgListFallback(postObj));
            model.setSmallImageList(parseImgListFallback(postObj));
        }
        return model;
    }

    //解析imgList中每个对象的指定图片节点
    private ArrayList<String>  parseImageNodes(JSONObject postObj , String ImageNode) {
        ArrayList<String> Imagelist = new ArrayList<>() ;
        try {
            // An imgList given as an empty string is treated as having no images.
            if (postObj.has("imgList")&&!postObj.get("imgList").equals("")) {
                JSONArray imgListJsonObj=postObj.getJSONArray("imgList");
                for(int i=0;i<imgListJsonObj.length();i++){
                    // getString throws when an element lacks the node, which ends the loop at that
                    // element and keeps the URLs already added. Empty URLs are skipped.
                    String smallImageurl = imgListJsonObj.getJSONObject(i).getString(ImageNode);
                    if(!smallImageurl.equals("")){
                        Imagelist.add(smallImageurl);
                    }
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return Imagelist ;
    }


    //imgList中没有postImage和smallImage节点时，直接取imgList中的地址
    private ArrayList<String> parseImgListFallback (JSONObject postObj) {
        ArrayList<String> Imagelist = new ArrayList<>() ;
        try {
            if (postObj.has("imgList")&&!postObj.get("imgList").equals("")) {
                JSONArray imgListJsonObj=postObj.getJSONArray("imgList");
                if(imgListJsonObj.length()>0){
                    for(int i=0;i<imgListJsonObj.length();i++){
                        // Reads each element itself as a string, for an imgList of plain URLs
                        // rather than objects.
                        String smallImageurl = imgListJsonObj.getString(i);
                        if(!smallImageurl.equals("")){
                            Imagelist.add(smallImageurl);
                        }
                    }
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return Imagelist ;
    }
}
