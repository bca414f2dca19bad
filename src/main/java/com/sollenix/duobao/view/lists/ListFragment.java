/*
 * Shows a paged grid of items fetched from the server, with pull-down reloading page 1 and pull-up
 * requesting the next page. loadData posts the page and limit through LatestRequest to mHandler.
 * mHandler replaces or appends to the shared data array, depending on nThisPage, and then advances
 * it. For rows whose q_showtime is "Y", the adapter starts a one-second countdown on mCdHandler,
 * and a countdown that runs out triggers a fresh page-1 load.
 */
package com.sollenix.duobao.view.lists;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenix.duobao.R;
import com.sollenix.duobao.controller.interfaces.ClientParams;
import com.sollenix.duobao.controller.interfaces.InterfaceUtil;
import com.sollenix.duobao.controller.interfaces.LatestRequest;
import com.sollenix.duobao.model.ui.ViewUtils;
import com.sollenix.duobao.model.utils.DisplayImage;
import com.sollenix.duobao.model.utils.StringUtils;
import com.sollenix.duobao.model.utils.TimeUtils;
import com.sollenix.duobao.view.Mess;
import com.sollenix.duobao.view.main.BaseSwitchFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListFragment extends BaseSwitchFragment {
	MyAdapter adapter;
	PullToRefreshGridView mPullToRefreshGridView;
	private JSONArray data;
	/**
	 * Page size, sent as _limit with every request.
	 */
	final int limit = 10;
	/**
	 * Page to request on the next pull-up; while it is 1, the next successful reply replaces the
	 * list instead of appending. loadData sets it to 1 for a first-page load, and the handler
	 * advances it after each successful reply.
	 */
	int nThisPage = 1;
	/**
	 * Hands on only the reply to the latest list request.
	 */
	LatestRequest mLatestRequest = new LatestRequest();
	/**
	 * Countdown runnables posted by the adapter; stays null until the first pending row with time
	 * left is bound.
	 */
	private ArrayList<Runnable> arrRun;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The countdowns end with the view. The next load binds the rows and starts them again.
		mCdHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Runs on the main thread for each server reply. The refresh indicator is closed first for
	 * every reply, so a failed request still ends the pull animation.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				mPullToRefreshGridView.onRefreshComplete();
				// Only a message whose what and arg1 are both 1 is read as list data. Any other
				// outcome shows msg.obj as a message and leaves the list unchanged.
				if (msg.what == 1) {
					if (msg.arg1 == 1) {
						// Example: the initial load sets nThisPage to 1, so its reply replaces
						// data and nThisPage becomes 2. A pull-up then requests page 2, and that
						// reply is appended and makes it 3.
						if (nThisPage == 1) {
							data = StringUtils.parseString2Array(msg.obj
									.toString());
						} else {
							data = StringUtils.putJson2Array(data, msg.obj
									.toString());
						}
						nThisPage++;
						// The adapter is made only once data exists, since getCount reads
						// data.length().
						if (adapter == null) {

							adapter = new MyAdapter(getActivity());
							ViewUtils.setLoadingLable(getActivity(),
									mPullToRefreshGridView);
							mPullToRefreshGridView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					} else {
						Mess.show(msg.obj.toString());
					}
				} else {
					Mess.show(msg.obj.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public void loadData(int nCurrent) {
		try {
			// A page-1 load, or any value below 1, resets paging and cancels every tracked
			// countdown before the request. Old rows stop ticking and the reply replaces the list.
			if (nCurrent <= 1) {
				nThisPage = 1;
				// While arrRun is still null, no countdown was ever posted, so there is nothing to
				// cancel.
				if (arrRun != null) {
					for (int i = 0; i < arrRun.size(); i++) {
						mCdHandler.removeCallbacks(arrRun.get(i));
					}
					arrRun = new ArrayList<Runnable>();
				}
			}
			JSONObject arrData = null;
			try {
				arrData = new JSONObject();
				arrData.put("_page", nCurrent);
				arrData.put("_limit", limit);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The request body holds only the page number and the page size.
			ClientParams params = new ClientParams(21000, arrData);
			// A reply to an earlier request still pending is dropped.
			InterfaceUtil.postServer(params, mLatestRequest.next(mHandler));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onClick(View v) {
	}

	@Override
	protected View initView(LayoutInflater mInflater, ViewGroup container) {
		View v = mInflater.inflate(R.layout.fragment_projec_list, container,
				false);
		((TextView) v.findViewById(R.id.text_tit)).setText("最新揭晓");
		v.findViewById(R.id.but_back).setVisibility(View.INVISIBLE);
		mPullToRefreshGridView = (PullToRefreshGridView) v
				.findViewById(R.id.mPullToRefreshGridView);
		mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
		AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// The clicked item is copied by reparsing its string form and handed to
					// ProjectInfoActivity; any failure just ignores the click.
					JSONObject mData = new JSONObject(parent.getItemAtPosition(
							position).toString());
					getTool().startActivity(ProjectInfoActivity.class, mData);
				} catch (Exception e) {
				}
			}
		};
		mPullToRefreshGridView.setOnItemClickListener(mItemClickListener);
		PullToRefreshBase.OnRefreshListener2<GridView> mOnRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// Pull-down always restarts from page 1.
				loadData(1);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// Pull-up requests nThisPage, the page after the last one received.
				loadData(nThisPage);
			}
		};
		mPullToRefreshGridView.setOnRefreshListener(mOnRefreshListener2);
		return v;
	}

	@Override
	public void initData() {
		loadData(1);
	}

	/**
	 * Kept apart from mHandler so countdowns can be cancelled without touching pending reply
	 * messages.
	 */
	Handler mCdHandler = new Handler();

	/**
	 * Ticks once a second on mCdHandler, rewriting its label and re-posting itself until its
	 * seconds run out.
	 */
	class cdRunnale implements Runnable {
		int nCdTime = 0;
		TextView et;

		public cdRunnale(int nCdTime, TextView et) {
			this.nCdTime = nCdTime;
			this.et = et;
		};

		@Override
		public void run() {
			try {
				// With djs 3 the row first shows countdown(3). The ticks after 1, 2 and 3 seconds
				// show countdown(2), countdown(1) and countdown(0), and the tick after 4 seconds
				// finds 0 and reloads.
				if (nCdTime <= 0) {
					// Reloads from page 1, which resets paging and replaces the list, so no page
					// already shown is appended again.
					loadData(1);
				} else {
					// The next tick is posted before the label is touched, so a failure in setText
					// is swallowed and the countdown still continues.
					mCdHandler.postDelayed(this, 1 * 1000);
					nCdTime--;
					et.setText("" + TimeUtils.countdown(nCdTime));
				}
			} catch (Exception e) {
			}

		}

	}

	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return data.length();
		}

		public Object getItem(int position) {
			try {
				return data.get(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_project_list,
						null);
				holder.project_wait = convertView
						.findViewById(R.id.project_wait);
				holder.project_list = convertView
						.findViewById(R.id.project_list);
				holder.item_1 = (ImageView) convertView
						.findViewById(R.id.item_1);
				holder.item_2 = (TextView) convertView
						.findViewById(R.id.item_2);
				holder.item_3 = (TextView) convertView
						.findViewById(R.id.item_3);
				holder.item_4 = (TextView) convertView
						.findViewById(R.id.item_4);
				holder.item_5 = (TextView) convertView
						.findViewById(R.id.item_5);
				holder.item_6 = (TextView) convertView
						.findViewById(R.id.item_6);
				holder.item_7 = (TextView) convertView
						.findViewById(R.id.item_7);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				// A row is waiting only when q_showtime is exactly "Y". The waiting panel then
				// shows and the result panel hides; any other value reverses this.
				boolean bWait = data.getJSONObject(position).get("q_showtime")
						.toString().equals("Y");
				holder.project_wait.setVisibility(bWait ? View.VISIBLE
						: View.GONE);
				holder.project_list.setVisibility(!bWait ? View.VISIBLE
						: View.GONE);
				DisplayImage.displayImage(data.getJSONObject(position)
						.get("thumb").toString(), holder.item_1);
				holder.item_2.setText("第("
						+ data.getJSONObject(position).get("qishu").toString()
						+ ")期 "
						+ data.getJSONObject(position).get("title").toString());
				holder.item_3.setText(data.getJSONObject(position).get("user")
						.toString());
				holder.item_4.setText(data.getJSONObject(position)
						.get("canyurenci").toString());
				holder.item_5.setText(data.getJSONObject(position)
						.get("q_user_code").toString());
				holder.item_6.setText(data.getJSONObject(position)
						.get("q_end_time").toString());
				// A rebound label drops the countdown it showed before, so only one runs on it.
				mCdHandler.removeCallbacks((Runnable) holder.item_7.getTag());
				if (bWait) {
					// Every bind of a pending row with djs above 0 posts a new runnable, keeps it
					// as the label's tag and adds it to arrRun. All are cancelled by a page-1 load.
					int nCdTime = data.getJSONObject(position).getInt("djs");
					// Rows with djs of 0 or less start no countdown. Their label keeps its earlier
					// text, and the runnable that last drove it has just been removed.
					if (nCdTime > 0) {
						holder.item_7.setText("" + TimeUtils.countdown(nCdTime));
						Runnable mRunnable = new cdRunnale(nCdTime,
								holder.item_7);
						if (arrRun == null) {
							arrRun = new ArrayList<Runnable>();
						}
						arrRun.add(mRunnable);
						holder.item_7.setTag(mRunnable);
						mCdHandler.postDelayed(mRunnable, 1 * 1000);
					}
				}
			} catch (Exception e) {

			}

			return convertView;
		}

		class ViewHolder {
			View project_wait, project_list;
			ImageView item_1;
			TextView item_2, item_3, item_4, item_5, item_6, item_7;
		}
	}
}
