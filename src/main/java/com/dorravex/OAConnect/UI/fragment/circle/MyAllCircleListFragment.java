/*
 * Shows the full paged list of circles beneath the inherited joined and recommended lists, letting
 * the user open a circle or send a join request for it. Pages are fetched through
 * requestCirclesByCircleId: an empty id is used for the first page, and the id of the last loaded
 * circle is used for each later one. handleMessage appends each page that has request code 4 to
 * allCircles. An empty page sets noMoreData, which turns off pull-up and shows the footer until
 * refresh or a type 3 event resets it. EventBus events keep all three lists consistent with joins,
 * removals and edits.
 */
package com.dorravex.OAConnect.UI.fragment.circle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorravex.OAConnect.Adapter.circle.CircleListAdapter;
import com.dorravex.OAConnect.Manager.circleparse.CircleInfoParser;
import com.dorravex.OAConnect.Model.circle.circle_info;
import com.dorravex.OAConnect.Model.eventbus.domain.CircleFragmentCircleListMsgEvent;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.Control.ScrollView_ListView;
import com.dorravex.OAConnect.UI.circle.CirclePostListActivity;
import com.dorravex.OAConnect.Util.DensityUtil;
import com.dorravex.OAConnect.Util.NetworkManager;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部圈子列表界面
 */
public class MyAllCircleListFragment extends BaseCircleListFragment implements PullToRefreshBase.OnRefreshListener2<ScrollView>{

	/**
	 * Container for the all-circles list, visible only while allCircles has entries.
	 */
	private View moreLayout;
	private ScrollView_ListView listView;
	/**
	 * Footer holding the no-more-data message; it is hidden until noMoreData is set.
	 */
	private View footView;
	/**
	 * Set when a page comes back empty; while true, onLoadMore requests nothing.
	 */
	private boolean noMoreData = false;

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		setLogTag("MyAllCircleListFragment");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_circle_my_all_list, container, false);
			setHeader(getString(R.string.my_circle_all), "");
			initViews();
			bindListeners();
			loadCircles();
		}
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		loadOnShow();
		return rootView;
	}

	@Override
	protected void initViews() {
		super.initViews();
		moreLayout  = rootView.findViewById(R.id.my_circle_list_more_layout);
		listView    = (ScrollView_ListView) rootView.findViewById(R.id.lv_my_circle_list_more);
		// The footer is wrapped in a centered LinearLayout and added to the list once. Its spinner
		// is hidden, so it shows only a 12sp message at a 44dp height converted to pixels. Later
		// code toggles footView's visibility instead of removing the footer.
		LinearLayout footViewParent = new LinearLayout(activity);
		footViewParent.setBackgroundColor(getResources().getColor(R.color.bg_common));
		footViewParent.setGravity(Gravity.CENTER);
		this.footView = LayoutInflater.from(activity).inflate(R.layout.listview_footview, null);
		footView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(44.0F)));
		footView.findViewById(R.id.loading).setVisibility(View.GONE);
		TextView loading_tips = (TextView) footView.findViewById(R.id.loading_tips);
		loading_tips.setTextSize(12);
		loading_tips.setText(activity.getString(R.string.no_loading_public));
		footView.setVisibility(View.GONE);
		footViewParent.addView(footView);
		listView.addFooterView(footViewParent);
		listView.setFocusable(false);
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		allAdapter = new CircleListAdapter(activity);
		listView.setAdapter(allAdapter);
		refreshScrollView.setOnRefreshListener(this);
		// BOTH allows pull-down refresh and pull-up onLoadMore. handleMessage narrows this to
		// PULL_FROM_START after an empty page.
		refreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
	}
	@Override
	protected void bindListeners() {
		super.bindListeners();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The bound check skips the footer row, which sits at index allCircles.size():
				// with 10 circles, position 10 is the footer and is ignored.
				if (position < allCircles.size()) {
					Intent intent = new Intent(activity, CirclePostListActivity.class);
					intent.putExtra("i1", allCircles.get(position).getCircleid());
					intent.putExtra("i2", allCircles.get(position));
					startActivity(intent);
				}
			}
		});
		allAdapter.setOnCircleClickListener(new CircleListAdapter.OnCircleClickListener() {
			@Override
			public void onCircleClick(circle_info circle) {
				// The clicked circle is stored in the inherited selectedCircle field before the
				// join request is sent.
				selectedCircle = circle;
				requestJoinCircle(circle.getCircleid());
			}
		});
	}
	@Override
	protected void loadCircles() {
		super.loadCircles();
		// A new list replaces any earlier one, and the first page is requested with an empty id.
		allCircles = new ArrayList<circle_info>();
		requestCirclesByCircleId("");
	}

	@Override
	public void refresh() {
		if (NetworkManager.getInstance().isAnyNetworkConnected()) {
			// Clearing noMoreData, hiding the footer and restoring mode BOTH turn paging back on.
			// All three lists are emptied so reloaded pages are not appended to stale ones. Unlike
			// the first screen, missing network is also reported with a toast.
			if (noMoreData) {
				footView.setVisibility(View.GONE);
			}
			noMoreData = false;
			refreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
			if (joinedCircles.size() > 0) {
				joinedCircles.clear();
			}
			if (industryCircles.size() > 0) {
				industryCircles.clear();
			}
			if (allCircles.size() > 0) {
				allCircles.clear();
			}
			if (isLoggedIn()) {
				if(cacheLoaded) {
					loadCachedCircles();
					joinedAdapter.setData(joinedCircles);
				} else {
					requestJoinedCircles();
				}
			}
			requestRecommendedCircles();
			requestCirclesByCircleId("");
		} else {
			ToastUtil.showLongToast(getString(R.string.error_network));
			if (refreshScrollView.isRefreshing()) {
				refreshScrollView.onRefreshComplete();
			}
		}
	}

	@Override
	public void onLoadMore() {
		if (NetworkManager.getInstance().isAnyNetworkConnected()) {
			// The next page is keyed by the last loaded circle's id, so after a page ending in
			// circle X, X's id is sent. Nothing is requested once noMoreData is set. With an empty
			// list, only the pull animation is stopped.
			if (!noMoreData) {
				if (allCircles.size() > 0) {
					String circleId = allCircles.get(allCircles.size() - 1).getCircleid();
					requestCirclesByCircleId(circleId);
				} else if (refreshScrollView.isRefreshing()) {
					refreshScrollView.onRefreshComplete();
				}

			}

		} else {
			ToastUtil.showLongToast(getString(R.string.error_network));
			if (refreshScrollView.isRefreshing()) {
				refreshScrollView.onRefreshComplete();
			}
		}
	}

	@Override
	protected void handleMessage(ResponseWrapper message) {
		super.handleMessage(message);
		// Only responses with request code 4 feed allCircles; any other code is left to the base
		// class.
		if(message.requestCode == 4) {
			// A null parsed list changes nothing. An empty one marks the end and leaves only
			// pull-down enabled. The section is then shown or hidden by the total size, so an
			// empty first page hides it.
			if(message.response.code == 0) {
				emptyView.setVisibility(View.GONE);
				JsonObject domainObj = message.response.domains;
				List<circle_info> circleList = CircleInfoParser.getInstance().parse(domainObj);
				if(null != circleList) {
					if(circleList.size() > 0) {
						allCircles.addAll(circleList);
					} else {
						noMoreData = true;
						refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
				}
				if(allCircles.size() > 0) {
					moreLayout.setVisibility(View.VISIBLE);
					allAdapter.setData(allCircles);
				} else {
					moreLayout.setVisibility(View.GONE);
				}
			} else {
				// On failure, the empty view shows its error state and the server message is
				// toasted; noMoreData is left unchanged.
				emptyView.showError();
				ToastUtil.showToast(message.response.message);
			}
			// The pull animation ends on success and failure alike. The footer appears once
			// noMoreData has been set by this or an earlier page.
			if (refreshScrollView.isRefreshing()) {
				refreshScrollView.onRefreshComplete();
			}
			if (noMoreData) {
				footView.setVisibility(View.VISIBLE);
			}

		}
	}

	public void onEventMainThread(CircleFragmentCircleListMsgEvent event) {
		// Type 1 events whose source is this fragment's own name are skipped. Otherwise the circle
		// moves to the top of the joined list and is dropped from the recommended and all lists.
		// If that empties allCircles, the next page is requested keyed by the removed circle's id,
		// refilling the section without a full reload.
		if(event.type == 1 && !"MyAllCircleListFragment".equals(event.source)) {
			circle_info circleInfo = event.circleInfo;
			if(circleInfo != null) {
				joinedCircles.add(0, circleInfo);
				joinedAdapter.notifyDataSetChanged();
				if(industryCircles.indexOf(circleInfo) >= 0) {
					industryCircles.remove(circleInfo);
					industryAdapter.notifyDataSetChanged();
					if(industryCircles.size() == 0) {
						industryLayout.setVisibility(View.GONE);
					}
				}
				if(allCircles.indexOf(circleInfo) >= 0) {
					allCircles.remove(circleInfo);
					allAdapter.notifyDataSetChanged();
					if(allCircles.size() == 0) {
						requestCirclesByCircleId(circleInfo.getCircleid());
					}
				}
			}
		} else if(event.type == 3) {
			// For type 3, lookup uses a placeholder carrying only the id, so it matches only if
			// circle_info equality compares ids. The recommended and all lists are then cleared,
			// and both are fetched again from the first page with paging re-enabled.
			String circleId = event.mid;
			circle_info circleInfo = new circle_info();
			circleInfo.setCircleid(circleId);
			if(joinedCircles.indexOf(circleInfo) >= 0) {
				joinedCircles.remove(circleInfo);
				joinedAdapter.notifyDataSetChanged();
			}
			industryCircles.clear();
			industryAdapter.notifyDataSetChanged();
			allCircles.clear();
			allAdapter.notifyDataSetChanged();
			if (noMoreData) {
				footView.setVisibility(View.GONE);
			}
			noMoreData = false;
			refreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
			requestRecommendedCircles();
			requestCirclesByCircleId("");
		} else if(event.type == 5) {

			/**
			 * 圈子改变，编辑圈子资料, 更新圈子内存
			 */
			if (event.circleInfo != null) {
				// For type 5, the edits are copied in place into each of the three lists that
				// holds the circle, and only that list's adapter is notified.
				int joinCircleIndex = joinedCircles.indexOf(event.circleInfo);
				if(joinCircleIndex >= 0) {
					joinedCircles.get(joinCircleIndex).setCirclename(event.circleInfo.getCirclename());
					joinedCircles.get(joinCircleIndex).setSubtitle(event.circleInfo.getSubtitle());
					joinedCircles.get(joinCircleIndex).setImgUrl(event.circleInfo.getImgUrl());
					joinedAdapter.notifyDataSetChanged();
				}

				int recommendCircleIndex = industryCircles.indexOf(event.circleInfo);
				if(recommendCircleIndex >= 0) {
					industryCircles.get(recommendCircleIndex).setCirclename(event.circleInfo.getCirclename());
					industryCircles.get(recommendCircleIndex).setSubtitle(event.circleInfo.getSubtitle());
					industryCircles.get(recommendCircleIndex).setImgUrl(event.circleInfo.getImgUrl());
					industryAdapter.notifyDataSetChanged();
				}

				int moreCircleIndex = allCircles.indexOf(event.circleInfo);
				if(moreCircleIndex >= 0) {
					allCircles.get(moreCircleIndex).setCirclename(event.circleInfo.getCirclename());
					allCircles.get(moreCircleIndex).setSubtitle(event.circleInfo.getSubtitle());
					allCircles.get(moreCircleIndex).setImgUrl(event.circleInfo.getImgUrl());
					allAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	@Override
	public void onDestroy() {
		// Unregistering before super.onDestroy stops further events from being delivered to this
		// fragment.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
