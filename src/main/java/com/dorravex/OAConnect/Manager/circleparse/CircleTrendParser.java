/*
 * Converts the trend array of a circle response into circle_trends_list_model objects, one per
 * element, copying each known key into its setter. parseTrendList walks the array and hands each
 * element to parseTrend. parseTrend logs the raw element, guarantees a trends id and derives the
 * display type from trendType. A missing trend array yields an empty list rather than an
 * exception.
 */
package com.dorravex.OAConnect.Manager.circleparse;

import com.dorravex.OAConnect.Model.circle.circle_trend_TypeEnum;
import com.dorravex.OAConnect.Model.circle.circle_trends_list_model;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.IdUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleTrendParser {

    static CircleTrendParser instance;
    public static CircleTrendParser getInstance() {
        if(instance==null){
            instance=new CircleTrendParser();
        }
        return instance;
    }
    public CircleTrendParser(){}

    public List<circle_trends_list_model> parseTrendList(JSONObject trendsObj){
        List<circle_trends_list_model> modelist=new ArrayList<>();
        try{
            // getJSONArray throws for a missing or non-array trend key, and the outer catch then
            // returns the empty list.
            JSONArray trendJsonArray = trendsObj.getJSONArray("trend");
            for(int i=0;i<trendJsonArray.length();i++){
                try{
                    JSONObject trendJsonObj=trendJsonArray.getJSONObject(i);
                    modelist.add(parseTrend(trendJsonObj));
                }catch(JSONException e){
                    e.printStackTrace();
                }
            }
        }catch(Exception ext){
            ext.printStackTrace();
        }
        return modelist;
    }

    public  circle_trends_list_model  parseTrend(JSONObject trendsObj) throws JSONException {
        String jsonStr=trendsObj.toString();
        AppLog.info("=====circle_trends_list_model-content:" + jsonStr);
        circle_trends_list_model model=new circle_trends_list_model();

        // Every key is optional, and an absent key leaves the model's default. Keys are read in
        // order, so when both content and cmtCont exist, cmtCont is the value kept.
        if(trendsObj.has("content"))
            model.setCmtCont(trendsObj.getString("content"));
        if(trendsObj.has("cmtCont"))
            model.setCmtCont(trendsObj.getString("cmtCont"));
        if(trendsObj.has("commentId"))
            model.setCommentId(trendsObj.getString("commentId"));
        if(trendsObj.has("date"))
            model.setDate(trendsObj.getString("date"));
        if(trendsObj.has("fromArchiveId"))
            model.setFromArchiveId(trendsObj.getString("fromArchiveId"));
        if(trendsObj.has("fromHeadIcon"))
            model.setFromHeadIcon(trendsObj.getString("fromHeadIcon"));
        if(trendsObj.has("fromName"))
            model.setFromName(trendsObj.getString("fromName"));
        if(trendsObj.has("ownerArchiveId"))
            model.setOwnerArchiveId(trendsObj.getString("ownerArchiveId"));
        if(trendsObj.has("postCont"))
            model.setPostCont(trendsObj.getString("postCont"));
        if(trendsObj.has("postId"))
            model.setPostId(trendsObj.getString("postId"));
        if(trendsObj.has("postImg"))
            model.setPostImg(trendsObj.getString("postImg"));
        if(trendsObj.has("replyCont"))
            model.setReplyCont(trendsObj.getString("replyCont"));
        if(trendsObj.has("replyId"))
            model.setReplyId(trendsObj.getString("replyId"));
        if(trendsObj.has("shareIcon"))
            model.setShareIcon(trendsObj.getString("shareIcon"));
        if(trendsObj.has("shareSummary"))
            model.setShareSummary(trendsObj.getString("shareSummary"));
        if(trendsObj.has("shareUrl"))
            model.setShareUrl(trendsObj.getString("shareUrl"));
        if(trendsObj.has("toArchiveId"))
            model.setToArchiveId(trendsObj.getString("toArchiveId"));

        if(trendsObj.has("toName"))
            model.setToName(trendsObj.getString("toName"));
        if(trendsObj.has("trendType"))
            model.setTrendType(trendsObj.getString("trendType"));
        if(trendsObj.has("postOwnerName"))
            model.setPostOwnerName(trendsObj.getString("postOwnerName"));
        // Without an id, a new one is generated and turned into a string by the empty-string
        // concatenation, so every model gets a trends id.
        if(trendsObj.has("id"))
            model.setTrendsId(trendsObj.getString("id"));
        else
            model.setTrendsId(""+IdUtil.generateId());

        // Must follow the trendType copy above, since the type is derived from the value just
        // stored.
        model.setType(circle_trend_TypeEnum.setCircle_trend_TypeEnum(model.getTrendType()));
        return model;
    }
}
