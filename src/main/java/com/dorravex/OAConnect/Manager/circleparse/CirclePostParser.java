/*
 * Converts one post's org.json object into circle models: parseTopInfo for pinned entries, and
 * parseListModel for the full row with its images, praises and comments. Only "id" is required;
 * getString throws JSONException when it is missing, which rejects the whole post. Every other
 * field falls back to a default.
 */
package com.dorravex.OAConnect.Manager.circleparse;

import com.dorravex.OAConnect.Model.circle.circle_list_model;
import com.dorravex.OAConnect.Model.circle.circle_post_top_info;
import com.dorravex.OAConnect.Model.circle.details.CircleDetailsPraiseInfo;
import com.dorravex.OAConnect.Model.circle.details.CircleDetailsReviewInfo;
import com.dorravex.OAConnect.Util.JsonUtil;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** One entry of the post list (request 020002 postList[] / topList[]). */
public class CirclePostParser {

	private static final CirclePostParser INSTANCE = new CirclePostParser();

	public static CirclePostParser getInstance() {
		return INSTANCE;
	}

	public circle_post_top_info parseTopInfo(JSONObject o) throws JSONException {
		circle_post_top_info info = new circle_post_top_info();
		info.setId(o.getString("id"));
		info.setContent(o.optString("content", ""));
		// jing is false when absent.
		info.setJing(o.optBoolean("jing", false));
		return info;
	}

	/** The dbn_circlelist fields of a post; "content" keeps the post's own JSON for the style parsers. */
	public circle_list_model parseListModel(JSONObject o) throws JSONException {
		circle_list_model m = new circle_list_model();
		m.setNote_Id(o.getString("id"));
		m.setCircle_Id(o.optString("circleId", ""));
		m.setCircle_name(o.optString("circleName", ""));
		m.setArchiveId(o.optString("archiveId", ""));
		m.setIcon(o.optString("headIcon", ""));
		m.setNickName(o.optString("nickName", ""));
		m.setClassify(o.optString("classify", ""));
		m.setType(o.optString("type", ""));
		// A missing style defaults to 1.
		m.setStyle(o.optInt("style", 1));
		m.setSource(o.optString("source", ""));
		m.setDate(o.optString("date", ""));
		m.setContent(o.optString("content", ""));
		m.setCommentTotal(o.optInt("commentTotal", 0));
		m.setPraiseTotal(o.optInt("praiseTotal", 0));
		// The temp totals start equal to the counts the server sent.
		m.setTempCommentTotal(m.getCommentTotal());
		m.setTempPraiseTotal(m.getPraiseTotal());
		// Stored as the text "true" or "false".
		m.setIsSupport(String.valueOf(o.optBoolean("isSupport", false)));
		JSONArray images = o.optJSONArray("imgList");
		if (images != null) {
			for (int i = 0; i < images.length(); i++) {
				JSONObject img = images.optJSONObject(i);
				// Entries that are not objects are skipped. smallImage falls back to postImage, so
				// both lists grow together and stay index-aligned.
				if (img == null) continue;
				m.getPostImageList().add(img.optString("postImage", ""));
				m.getSmallImageList().add(img.optString("smallImage", img.optString("postImage", "")));
			}
		}
		// the praisers and reviews as the details screen reads them (JsonUtil into its models)
		JSONArray praises = o.optJSONArray("praiseList");
		if (praises != null) {
			m.getPraiseList().addAll(Arrays.asList(JsonUtil.fromJson(praises.toString(), CircleDetailsPraiseInfo[].class)));
		}
		JSONArray reviews = o.optJSONArray("commentList");
		if (reviews != null) {
			// Each review element becomes one CircleDetailsReviewInfo, in server order.
			m.getCommentList().addAll(Arrays.asList(JsonUtil.fromJson(reviews.toString(), CircleDetailsReviewInfo[].class)));
		}
		return m;
	}
}
