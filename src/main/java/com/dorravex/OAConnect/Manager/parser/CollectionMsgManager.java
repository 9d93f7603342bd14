package com.dorravex.OAConnect.Manager.parser;

import com.dorravex.OAConnect.Model.collection.CollectionModel;
import com.dorravex.OAConnect.Util.JsonUtil;
import com.dorravex.OAConnect.Util.StringUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.dorravex.OAConnect.Manager.parser.JsonFields.integer;
import static com.dorravex.OAConnect.Manager.parser.JsonFields.str;

/** Collections (favourites): the sync lists and the JSON "data" of one collected item. */
public class CollectionMsgManager {

	private static final CollectionMsgManager INSTANCE = new CollectionMsgManager();

	public static CollectionMsgManager getInstance() {
		return INSTANCE;
	}

	public List<CollectionModel> parseCollectList(JsonArray array) {
		List<CollectionModel> list = new ArrayList<CollectionModel>();
		if (array == null) return list;
		for (int i = 0; i < array.size(); i++) {
			JsonObject o = array.get(i).getAsJsonObject();
			CollectionModel m = new CollectionModel();
			m.collectID = str(o, "collectID");
			m.collectType = integer(o, "collectType", 0);
			m.originId = str(o, "originId");
			m.originImg = str(o, "originImg");
			m.originName = str(o, "originName");
			m.datetime = str(o, "datetime");
			m.resourceId = str(o, "resourceId");
			m.imgUrl = str(o, "imgUrl");
			m.siteUrl = str(o, "siteUrl");
			m.content1 = str(o, "content1");
			m.content2 = str(o, "content2");
			m.data = str(o, "data");
			m.isSync = 1;
			list.add(m);
		}
		return list;
	}

	/** Deleted collections: only their ids. */
	public List<CollectionModel> parseDeleteList(JsonArray array) {
		List<CollectionModel> list = new ArrayList<CollectionModel>();
		if (array == null) return list;
		for (int i = 0; i < array.size(); i++) {
			CollectionModel m = new CollectionModel();
			m.collectID = array.get(i).isJsonObject() ? str(array.get(i).getAsJsonObject(), "collectID") : array.get(i).getAsString();
			list.add(m);
		}
		return list;
	}

	/**
	 * The "data" JSON of one item, whose keys are the CollectionModel field names; a chat record
	 * (type 4) has msgType there and text, url, ... in its inner "data", as BaseChatActivity.collectMessage
	 * writes it. Null when it does not parse.
	 */
	public CollectionModel parseMessage(int collectType, String data) {
		if (StringUtil.isEmpty(data)) return null;
		JsonObject o = JsonUtil.fromJson(data, JsonObject.class);
		if (o != null && o.has("data") && o.get("data").isJsonObject()) {
			for (Map.Entry<String, JsonElement> e : o.remove("data").getAsJsonObject().entrySet()) o.add(e.getKey(), e.getValue());
		}
		CollectionModel m = o == null ? null : JsonUtil.fromJson(o.toString(), CollectionModel.class);
		if (m != null) m.collectType = collectType;
		return m;
	}

	public CollectionModel parseCollection(int collectType, String data) {
		return parseMessage(collectType, data);
	}

	/** A collected page or file as a file-forward chat message (MsgDataJsonManager.buildFileForwardJson format). */
	public String buildJson(CollectionModel m) {
		JsonObject data = new JsonObject();
		data.addProperty("content", m.content1);
		data.addProperty("title", "文件");
		data.addProperty("imgurl", m.imgUrl);
		data.addProperty("url", m.siteUrl);
		data.addProperty("size", m.size == null ? "" : m.size);
		JsonObject json = new JsonObject();
		json.addProperty("type", "forwarding");
		json.addProperty("childType", "file");
		json.add("data", data);
		return json.toString();
	}
}
