/*
 * Displays a mixed list of service entries, choosing one of four row layouts per item.
 * getItemViewType asks each ZntServerFunction for its view type and returns 0 for any other
 * element type. getView then creates a new holder of the matching kind, hands the shared
 * FunctionListener to function holders, and lets the holder build or reuse the row view. Type 0
 * items are cast to ZntServerInfo.ShopInfo and types 1 to 3 to ZntServerFunction.
 */
package com.dorravex.OAConnect.Adapter.server;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorravex.OAConnect.Adapter.server.holder.DoubleFunctionHolder;
import com.dorravex.OAConnect.Adapter.server.holder.FunctionListener;
import com.dorravex.OAConnect.Adapter.server.holder.ShopFunctionHolder;
import com.dorravex.OAConnect.Adapter.server.holder.SingleFunctionHolder;
import com.dorravex.OAConnect.Adapter.server.holder.TripleFunctionHolder;
import com.dorravex.OAConnect.Model.server.function.ZntServerFunction;
import com.dorravex.OAConnect.Model.server.function.ZntServerInfo;

import java.util.List;

public class ServerFunctionAdapter<T> extends BaseAdapter {
	private List<T> functionList;
	private Context context;

	private FunctionListener listener;
	/**
	 * ListView requires every value from getItemViewType to lie in 0 to count-1, which here is 0
	 * to 3, matching the switch in getView.
	 */
	private int viewTypeCount = 4;

	public ServerFunctionAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Holders receive the listener on each bind, so a listener set later reaches rows once they
	 * are redrawn.
	 */
	public void setFunctionListener(FunctionListener functionListener) {
		this.listener = functionListener;
	}

	public void setFunctionList(List<T> list) {
		this.functionList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list, the state before setFunctionList is called, reports zero rows.
		return functionList == null ? 0 : functionList.size();
	}

	@Override
	public Object getItem(int position) {
		return functionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return viewTypeCount;
	}

	// 决定该条目使用哪种布局
	@Override
	public int getItemViewType(int position) {
		T function = functionList.get(position);
		if (function instanceof ZntServerFunction) {
			return ((ZntServerFunction) function).getViewType();
		}
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		T function = functionList.get(position);
		int itemType = getItemViewType(position);
		// A new holder object is created on every bind, so any reuse of views depends on how each
		// holder treats convertView. A type outside 0 to 3 matches no case, and convertView is
		// returned as passed.
		switch (itemType) {
		case 0:
			ShopFunctionHolder shopFuctionView = new ShopFunctionHolder();
			convertView = shopFuctionView.getView(context, convertView, (ZntServerInfo.ShopInfo) function);
			break;
		case 1:
			SingleFunctionHolder singleFunctionView =  new SingleFunctionHolder();
			singleFunctionView.setFunctionListener(listener);
			convertView = singleFunctionView.getView(context, convertView, (ZntServerFunction) function,position);
			break;
		case 2:
			DoubleFunctionHolder doubleFunctionView = new DoubleFunctionHolder();
			doubleFunctionView.setFunctionListener(listener);
			convertView = doubleFunctionView.getView(context, convertView, (ZntServerFunction) function,position);
			break;
		case 3:
			TripleFunctionHolder tripleFunctionView = new TripleFunctionHolder();
			tripleFunctionView.setFunctionListener(listener);
			convertView = tripleFunctionView.getView(context, convertView, (ZntServerFunction) function,position);
			break;

		}
		return convertView;
	}

	
}
