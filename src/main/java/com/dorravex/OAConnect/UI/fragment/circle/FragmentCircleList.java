/*
 * Shows the user's joined circles and recommended industry circles under a trends banner, and
 * keeps those lists in step with circle events. onCreateView builds the view once and starts the
 * load, refresh reloads on pull-down, and handleMessage ends the pull animation after each
 * response. Events posted on EventBus arrive on the main thread and, by their type field, insert,
 * remove, rewrite or reload entries in the inherited joinedCircles and industryCircles lists
 * before notifying the matching adapter. Registration in onCreateView is undone in onDestroy.
 */
package com.dorravex.OAConnect.UI.fragment.circle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorravex.OAConnect.Manager.bll.circle.CircleTrendsCounter;
import com.dorravex.OAConnect.Model.circle.circle_info;
import com.dorravex.OAConnect.Model.eventbus.domain.CircleFragmentCircleListMsgEvent;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.circle.CircleTrendsActivity;
import com.dorravex.OAConnect.Util.NetworkManager;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import de.greenrobot.event.EventBus;

/**
 * 圈子list界面
 */
public class FragmentCircleList extends BaseCircleListFragment implements PullToRefreshBase.OnRefreshListener2<ScrollView> {

	private RelativeLayout trendsLayout;
	private TextView trendsText;
	private Button seeAllButton;

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		setLogTag("FragmentCircleList");
		// The tab index is set here because the lifecycle runs onAttach before onCreateView, where
		// initTabs reads the current tab.
		setCurrentTab(2);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is reused when the view is recreated. Setup and the first load run
		// only once; registration happens only if not yet registered, and loadOnShow runs on every call.
		if(rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_circle_my_list, container, false);
			initTabs();
			initViews();
			bindListeners();
			loadCircles();
		}
		if(!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		loadOnShow();
		return rootView;
	}

	@Override
	protected void initViews() {
		super.initViews();
		trendsLayout   = (RelativeLayout) rootView.findViewById(R.id.rl_circle_message_trends);
		trendsText     = (TextView) rootView.findViewById(R.id.tv_circle_message_trends);
		seeAllButton   = (Button) rootView.findViewById(R.id.bt_my_circle_list_see_all);
		// Only pull-from-start is enabled, so the pull view only ever triggers refresh and never
		// onLoadMore.
		refreshScrollView.setOnRefreshListener(this);
		refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}
	@Override
	protected void bindListeners() {
		super.bindListeners();
		trendsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, CircleTrendsActivity.class);
				startActivity(intent);
			}
		});
		seeAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFragment(new MyAllCircleListFragment());
			}
		});
	}

	@Override
	protected void loadCircles() {
		// The banner is set from the current CircleTrendsCounter value before the inherited load
		// runs.
		updateTrendsTip();
		super.loadCircles();
	}

	/**
	 * The banner is shown only for a positive count: a count of 3 gives the text "3条动态通知", while 0
	 * sets GONE so the row takes no space.
	 */
	private void updateTrendsTip() {
		if(CircleTrendsCounter.getInstance().getTrendsNumber() > 0) {
			trendsLayout.setVisibility(View.VISIBLE);
			trendsText.setText(CircleTrendsCounter.getInstance().getTrendsNumber() + "条动态通知");
		} else {
			trendsLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void refresh() {
		// With no network, only the pull animation is stopped and the current lists stay as they
		// are. Otherwise both lists are emptied first so reloaded data is not appended to old
		// entries. Joined circles come from cache when cacheLoaded is set, or from the server
		// otherwise, and only for a logged-in user. Recommended circles are requested in every
		// case.
		if (NetworkManager.getInstance().isAnyNetworkConnected()) {
			if(joinedCircles.size() > 0) {
				joinedCircles.clear();
			}
			if(industryCircles.size() > 0) {
				industryCircles.clear();
			}
			if(isLoggedIn()) {
				if(cacheLoaded) {
					loadCachedCircles();
					joinedAdapter.setData(joinedCircles);
				} else {
					requestJoinedCircles();
				}
			}
			requestRecommendedCircles();
		} else {
			if (refreshScrollView.isRefreshing()) {
				refreshScrollView.onRefreshComplete();
			}
		}
	}

	/**
	 * Left empty because the PULL_FROM_START mode set in initViews never pulls from the end.
	 */
	@Override
	public void onLoadMore() {

	}

	@Override
	protected void handleMessage(ResponseWrapper message) {
		// The base class handles the response first. The pull animation is then ended for every
		// response that reaches here, successful or not.
		super.handleMessage(message);
		if (refreshScrollView.isRefreshing()) {
			refreshScrollView.onRefreshComplete();
		}
	}

	public void onEventMainThread(CircleFragmentCircleListMsgEvent event) {
		// Type 1 puts the circle at the top of the joined list and takes it out of the recommended
		// list if present there. The recommended section is hidden once that list becomes empty.
		if(event.type == 1) {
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
			}
		} else if(event.type == 3) {
			// For type 3, lookup uses a placeholder that carries only the id from event.mid, so it
			// matches an entry only if circle_info equality compares ids. The recommended list is
			// then cleared and fetched again rather than edited.
			String circleId = event.mid;
			circle_info circleInfo = new circle_info();
			circleInfo.setCircleid(circleId);
			if(joinedCircles.indexOf(circleInfo) >= 0) {
				joinedCircles.remove(circleInfo);
				joinedAdapter.notifyDataSetChanged();
			}
			industryCircles.clear();
			industryAdapter.notifyDataSetChanged();
			requestRecommendedCircles();
		} else if(event.type == 4 || event.type == 0) {
			// Types 4 and 0 only refresh the trends banner.
			updateTrendsTip();
		} else if(event.type == 2) {
			// For type 2, both lists are emptied, recommended circles are requested again and
			// joined circles are reloaded from cache, without the network and login checks that
			// refresh applies.
			joinedCircles.clear();
			joinedAdapter.notifyDataSetChanged();
			industryCircles.clear();
			industryAdapter.notifyDataSetChanged();
			requestRecommendedCircles();
			loadCachedCircles();
			joinedAdapter.setData(joinedCircles);

		} else if(event.type == 5) {

			/**
			 * 圈子改变，编辑圈子资料, 更新圈子内存
			 */
			if (event.circleInfo != null) {
				// For type 5, name, subtitle and image are copied in place onto the matching entry
				// of each list, leaving other fields untouched; a circle in neither list is
				// ignored.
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
