/*
 * Saves circle post types from server JSON into the post-type table and into the table that links
 * circles to post types. It also keeps an in-memory map of post types by id. Each JSON entry point
 * hands its parsed lists to replaceAll on both DAOs, the post types first and then the links. The
 * map changes only through loadPostTypes, which refills it from the table after a save, and
 * through clearData. clearData empties the circle tables, the CircleCache and the map.
 */
package com.dorravex.OAConnect.Manager.bll.circle;

import com.dorravex.OAConnect.Manager.archive.CircleCache;
import com.dorravex.OAConnect.Manager.circle.CircleInfoDao;
import com.dorravex.OAConnect.Manager.circle.CircleInfoPosttypeDao;
import com.dorravex.OAConnect.Manager.circle.CircleListDao;
import com.dorravex.OAConnect.Manager.circle.CirclePosttypeDao;
import com.dorravex.OAConnect.Manager.circleparse.CircleInfoParser;
import com.dorravex.OAConnect.Model.circle.circle_info_posttype;
import com.dorravex.OAConnect.Model.circle.circle_posttype;
import com.dorravex.OAConnect.Util.AppLog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The post types of the circles (CircleInfoManager stores the circles themselves). */
public class CircleManager {

	private static final CircleManager INSTANCE = new CircleManager();
	/**
	 * Keyed by post-type id, so when two rows share an id, the later one read overwrites the
	 * earlier.
	 */
	private final Map<String, circle_posttype> postTypes = new HashMap<String, circle_posttype>();

	public static CircleManager getInstance() {
		return INSTANCE;
	}

	/** Stores the post types of each circle object in the array; true when nothing failed. */
	public boolean addCirclePostTypes(JsonArray circles) {
		try {
			// Rows from every circle go into these two lists, so each DAO is called once per
			// array.
			List<circle_posttype> types = new ArrayList<circle_posttype>();
			List<circle_info_posttype> links = new ArrayList<circle_info_posttype>();
			if (circles != null) {
				for (JsonElement e : circles) {
					JsonObject circle = e.getAsJsonObject();
					types.addAll(CircleInfoParser.getInstance().parsePostTypes(circle));
					// Link rows take the circle id parsed from the same object.
					links.addAll(CircleInfoParser.getInstance().parsePostTypeLinks(circle, CircleInfoParser.getInstance().parseCircle(circle).getCircleid()));
				}
			}
			// If the link write throws after this call, the new post types stay stored and the
			// method still returns false.
			CirclePosttypeDao.getInstance().replaceAll(types);
			CircleInfoPosttypeDao.getInstance().replaceAll(links);
			return true;
		} catch (Exception e) {
			AppLog.error("CircleManager.addCirclePostTypes " + e);
			return false;
		}
	}

	/**
	 * addCircleInfos, addCircles and saveAllPostTypes all run the same array path.
	 */
	public boolean addCircleInfos(JsonArray circles) {
		return addCirclePostTypes(circles);
	}

	public boolean addCircles(JsonArray circles) {
		return addCirclePostTypes(circles);
	}

	public boolean saveAllPostTypes(JsonArray circles) {
		return addCirclePostTypes(circles);
	}

	/** The post types in one circle response (020008), or in a join response (024003). */
	public void saveCirclePostTypes(JsonObject domains, String circleId) {
		try {
			// Unlike the array path, the parse calls here are outside any loop, so the DAOs get
			// one circle's rows.
			CirclePosttypeDao.getInstance().replaceAll(CircleInfoParser.getInstance().parsePostTypes(domains));
			CircleInfoPosttypeDao.getInstance().replaceAll(CircleInfoParser.getInstance().parsePostTypeLinks(domains, circleId));
		} catch (Exception e) {
			AppLog.error("CircleManager.saveCirclePostTypes " + e);
		}
	}

	public void saveJoinedCircle(JsonObject data, String circleId) {
		saveCirclePostTypes(data, circleId);
	}

	/**
	 * Synchronized with clearData, so the map is not refilled while it is being cleared.
	 */
	public synchronized void loadPostTypes() {
		// Clearing first drops post types that are no longer in the table.
		postTypes.clear();
		for (circle_posttype t : CirclePosttypeDao.getInstance().getAll()) postTypes.put(t.getPosttypeid(), t);
	}

	public synchronized void clearData() {
		CircleInfoDao.getInstance().deleteAll();
		CircleInfoPosttypeDao.getInstance().deleteAll();
		CirclePosttypeDao.getInstance().deleteAll();
		CircleListDao.getInstance().deleteAll();
		CircleCache.getInstance().clear();
		postTypes.clear();
	}
}
