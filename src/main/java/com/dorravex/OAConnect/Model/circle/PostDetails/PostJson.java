package com.dorravex.OAConnect.Model.circle.PostDetails;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Reads the post JSON ({"detail":{..},"imgList":[..]}) for the Post* models, given either a feed
 * row's content or the post-detail reply domain {"postDetail":{"post":{"content":..}}}.
 */
final class PostJson {
    private PostJson() {
    }

    private static JSONObject post(String json) {
        try {
            JSONObject root = new JSONObject(json);
            JSONObject postDetail = root.optJSONObject("postDetail");
            if (postDetail == null) {
                return root;
            }
            JSONObject post = postDetail.optJSONObject("post");
            if (post == null) {
                return new JSONObject();
            }
            Object content = post.opt("content");
            if (content instanceof JSONObject) {
                return (JSONObject) content;
            }
            if (content instanceof String && ((String) content).trim().startsWith("{")) {
                return new JSONObject((String) content);
            }
            return post;
        } catch (JSONException | RuntimeException e) {
            return new JSONObject();
        }
    }

    /** The post's detail object; the post's images go into images unless it is null. */
    static JSONObject detail(String json, List<String> images) {
        JSONObject post = post(json);
        if (images != null) {
            images(post, images);
        }
        JSONObject detail = post.optJSONObject("detail");
        return detail == null ? new JSONObject() : detail;
    }

    /** Big image of every imgList entry ("postImage" or "bImg"). */
    private static void images(JSONObject post, List<String> into) {
        JSONArray list = post.optJSONArray("imgList");
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject img = list.optJSONObject(i);
            if (img == null) {
                continue;
            }
            String url = img.optString("postImage", img.optString("bImg"));
            if (url.length() > 0) {
                into.add(url);
            }
        }
    }
}
