/*
 * Caches circle_info records by circle id in a static map. The map is filled from CircleInfoDao
 * whenever it is found empty.
 */
package com.dorravex.OAConnect.Manager.archive;

import com.dorravex.OAConnect.Manager.circle.CircleInfoDao;
import com.dorravex.OAConnect.Model.circle.circle_info;

import java.util.HashMap;
import java.util.List;

public class CircleCache {

	private static HashMap<String, circle_info> circles;
	static CircleCache instance;
	
	public static CircleCache getInstance()
	{
		if(instance==null)
		{
			instance=new CircleCache();
		}
		return instance;
	}
	
	public CircleCache()
	{
		circles=new HashMap<String, circle_info>();
	}
	
	public void loadAll()
	{
		// Loads only into an empty map. Once filled, the map changes only through add, update,
		// remove and clear.
		if(circles.size()==0)
		{
			List<circle_info> infoList = CircleInfoDao.getInstance().getAll();
			for(circle_info model:infoList)
			{
				circles.put(model.getCircleid(), model);
			}
		}
	}
	
	public void addCircle(circle_info model)
	{
		if(circles!=null)
		{
			circles.put(model.getCircleid(), model);
		}
	}
	
	public void removeCircle(String circleid)
	{
		if(circles!=null)
		{
			circles.remove(circleid);
		}
	}
	
	public void updateCircle(circle_info model)
	{
		if(circles!=null)
		{
			circles.remove(model.getCircleid());
			circles.put(model.getCircleid(), model);
		}
	}
	
	public circle_info getCircle(String circleid)
	{
		circle_info circle_info=null;
		if(circles!=null)
		{
			// If the database has no circles, the map stays empty and every call here queries it
			// again.
			if(circles.size()==0)
			{
				loadAll();
			}
			circle_info = circles.get(circleid);
		}
		return circle_info;
	}
	
	public void clear()
	{
		if(circles!=null)
			circles.clear();
	}
}
