/*
 * Turns Gson objects from the circle requests into circle_info models, and their post types into
 * circle_posttype and circle_info_posttype objects. The list methods take either a bare array or
 * the page object holding circleList. When the input is null or not an array they return an empty
 * list, never null. Every field is read through JsonFields.str.
 */
package com.dorravex.OAConnect.Manager.circleparse;

import com.dorravex.OAConnect.Model.circle.circle_info;
import com.dorravex.OAConnect.Model.circle.circle_info_posttype;
import com.dorravex.OAConnect.Model.circle.circle_posttype;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.dorravex.OAConnect.Manager.parser.JsonFields.str;

/**
 * Circles: {circleId, name, subtitle, imgUrl, date, isAdd, postTypes[{postTypeId, postTypeName,
 * isNative, url}]}; a page response carries them in circleList[].
 */
public class CircleInfoParser {

	private static CircleInfoParser instance;

	public CircleInfoParser() {
	}

	/**
	 * Creates one shared parser lazily under the class lock; the public constructor still allows
	 * separate instances.
	 */
	public static synchronized CircleInfoParser getInstance() {
		if (instance == null) instance = new CircleInfoParser();
		return instance;
	}

	public circle_info parseCircle(JsonObject o) {
		circle_info m = new circle_info();
		m.setCircleid(str(o, "circleId"));
		m.setCirclename(str(o, "name"));
		m.setSubtitle(str(o, "subtitle"));
		m.setImgUrl(str(o, "imgUrl"));
		m.setDate(str(o, "date"));
		String isAdd = str(o, "isAdd", "0");
		// isAdd is normalised to "1" or "0". "1" and "true" give "1"; anything else, such as
		// "false" or "yes", gives "0".
		m.setIsadd("1".equals(isAdd) || "true".equals(isAdd) ? "1" : "0");
		return m;
	}

	public List<circle_info> parse(JsonArray array) {
		List<circle_info> list = new ArrayList<circle_info>();
		if (array == null) return list;
		// Every element must be a JSON object; otherwise getAsJsonObject throws and the whole list
		// fails.
		for (int i = 0; i < array.size(); i++) list.add(parseCircle(array.get(i).getAsJsonObject()));
		return list;
	}

	public List<circle_info> parseList(JsonArray array) {
		return parse(array);
	}

	public List<circle_info> parse(JsonObject data) {
		JsonElement e = data == null ? null : data.get("circleList");
		return parse(e != null && e.isJsonArray() ? e.getAsJsonArray() : null);
	}

	public List<circle_info> parseObject(JsonObject data) {
		return parse(data);
	}

	/** One circle (request 020008): the object itself or its "circle" member. */
	public circle_info parseCircleInfo(JsonObject domains) {
		// A null argument gives null here, unlike the list methods.
		if (domains == null) return null;
		JsonElement circle = domains.get("circle");
		return parseCircle(circle != null && circle.isJsonObject() ? circle.getAsJsonObject() : domains);
	}

	public List<circle_posttype> parsePostTypes(JsonObject circle) {
		List<circle_posttype> list = new ArrayList<circle_posttype>();
		JsonElement e = circle == null ? null : circle.get("postTypes");
		if (e == null || !e.isJsonArray()) return list;
		for (JsonElement item : e.getAsJsonArray()) {
			JsonObject o = item.getAsJsonObject();
			circle_posttype t = new circle_posttype();
			t.setPosttypeid(str(o, "postTypeId"));
			t.setPosttypename(str(o, "postTypeName"));
			// Boolean.parseBoolean is true only for "true" in any letter case, so "1" counts as
			// not native.
			t.setNative(Boolean.parseBoolean(str(o, "isNative", "false")));
			t.setUrl(str(o, "url"));
			list.add(t);
		}
		return list;
	}

	public List<circle_info_posttype> parsePostTypeLinks(JsonObject circle, String circleId) {
		List<circle_info_posttype> links = new ArrayList<circle_info_posttype>();
		for (circle_posttype t : parsePostTypes(circle)) {
			circle_info_posttype link = new circle_info_posttype();
			// The circle id comes from the argument, not from the JSON, and is paired with the id
			// of each post type.
			link.setCircleid(circleId);
			link.setPosttypeid(t.getPosttypeid());
			links.add(link);
		}
		return links;
	}
}
