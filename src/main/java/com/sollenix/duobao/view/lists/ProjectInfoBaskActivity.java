/*
 * Shows a paged list of item posts for the item whose "sid" comes from the context JSON, each row
 * with a thumbnail, several text fields and up to three photos. Each list request is sent with
 * request code 21006, and its reply reaches mHandler. mHandler replaces or extends mRecordData,
 * then creates or refreshes MyAdapter, which reads mRecordData directly. nThisPage is shared by
 * the request side and the handler: loadRecordList resets it to 1 for a first page, and each good
 * reply advances it so the next pull-up asks for the following page. Tapping a row opens
 * BaskInfoActivity with that row's JSON.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenix.duobao.R;
import com.sollenix.duobao.controller.interfaces.ClientParams;
import com.sollenix.duobao.controller.interfaces.InterfaceUtil;
import com.sollenix.duobao.controller.interfaces.LatestRequest;
import com.sollenix.duobao.model.ui.ViewUtils;
import com.sollenix.duobao.model.utils.DisplayImage;
import com.sollenix.duobao.model.utils.StringUtils;
import com.sollenix.duobao.view.Mess;
import com.sollenix.duobao.view.P2pActivity;
import com.sollenix.duobao.view.bask.BaskInfoActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 晒单
 * 
 */
public class ProjectInfoBaskActivity extends P2pActivity {

	/**
	 * Context JSON passed to this screen; only its "sid" value is read, as the item id sent with
	 * each request.
	 */
	JSONObject data_;

	PullToRefreshListView pullToRefresh;
	MyAdapter adapter;

	/**
	 * Page size, sent as "_limit"; nThisPage is the 1-based page that the next pull-up asks for.
	 */
	final int limit = 10;
	int nThisPage = 1;
	/**
	 * Hands on only the reply to the latest list request.
	 */
	LatestRequest mLatestRequest = new LatestRequest();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_project_bask);

		setTit("商品晒单");

		data_ = getTool().getContextJson();

		pullToRefresh = (PullToRefreshListView) findViewById(R.id.ScrollView_pull);
		// BOTH turns on pull-down, which reloads page 1, and pull-up, which loads the next page.
		pullToRefresh.setMode(PullToRefreshBase.Mode.BOTH);
		PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				loadRecordList(1);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The last good reply already advanced nThisPage, so this asks for the page after
				// those shown; after page 1 loads, nThisPage is 2.
				loadRecordList(nThisPage);
			}
		};

		pullToRefresh
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// The row object is turned into text and parsed again into a new
						// JSONObject for the next screen; any failure, such as a null item, is
						// swallowed and nothing opens.
						try {
							JSONObject mData=new JSONObject(arg0.getItemAtPosition(arg2).toString());
							getTool().startActivity(BaskInfoActivity.class,mData);
						} catch (Exception e) {
						}
					}
				});

		pullToRefresh.setOnRefreshListener(mOnRefreshListener2);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads from page 1 on every resume, so coming back from the detail screen drops the
		// pages loaded by pull-up.
		loadRecordList(1);
	}

	public void loadRecordList(int offset) {
		// Any offset of 1 or less resets paging, so the handler later treats the reply as a fresh
		// first page instead of appending it.
		if (offset <= 1) {
			nThisPage = 1;
		}
		JSONObject arrData = null;

		try {
			arrData = new JSONObject();
			// A missing "sid" throws here; the exception is only printed, and the request is still
			// sent with whatever keys were put before it.
			arrData.put("_itemid", data_.get("sid").toString());
			arrData.put("_page", offset);
			arrData.put("_limit", limit);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ClientParams params = new ClientParams(21006, arrData);
		// A reply to an earlier request still pending is dropped.
		InterfaceUtil.postServer(params, mLatestRequest.next(mHandler));
	}

	/**
	 * Rows now shown; null until the first good reply, which is why the adapter is created only in
	 * the handler, after this is set.
	 */
	private JSONArray mRecordData;

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs first for every message, so the pull indicator stops on failure too.
			pullToRefresh.onRefreshComplete();
			// Only what == 1 with arg1 == 1 counts as a list reply; any other pair shows msg.obj
			// as a message and leaves the list unchanged.
			if (msg.what == 1) {
				if (msg.arg1 == 1) {
					try {
						// Decided by nThisPage when the reply arrives: after a reset to 1 the
						// reply replaces the list, otherwise it is merged onto the rows already
						// shown.
						if (nThisPage == 1) {
							mRecordData = StringUtils.parseString2Array(msg.obj
									.toString());
						} else {
							mRecordData = StringUtils.putJson2Array(
									mRecordData, msg.obj.toString());
						}
						// Advanced only when parsing worked; a parse exception skips this, so the
						// next pull-up asks for the same page again. For example, a first reply at
						// nThisPage 1 builds the list and sets it to 2; a pull-up then requests
						// page 2, appends it and sets 3.
						nThisPage++;

						// The adapter is made once, on the first good reply; later replies only
						// notify it, because it reads mRecordData directly.
						if (adapter == null) {
							adapter = new MyAdapter(ProjectInfoBaskActivity.this);
							ViewUtils.setLoadingLable(
									ProjectInfoBaskActivity.this, pullToRefresh);
							pullToRefresh.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Mess.show(msg.obj.toString());
				}
			} else {
				Mess.show(msg.obj.toString());
			}
		}
	};
	

	private class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mRecordData.length();
		}

		@Override
		public Object getItem(int position) {
			try {
				return mRecordData.get(position);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			// Row ids are not used; every row returns 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The ListView recycles row views; the holder keeps the looked-up child views in the
			// view's tag, so they are found only once per inflated row.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_project_bask,
						null);

				viewHolder.item_1 = (ImageView) convertView
						.findViewById(R.id.item_1);
				viewHolder.item_2 = (TextView) convertView
						.findViewById(R.id.item_2);
				viewHolder.item_3 = (TextView) convertView
						.findViewById(R.id.item_3);
				viewHolder.item_4 = (TextView) convertView
						.findViewById(R.id.item_4);
				viewHolder.item_5 = (TextView) convertView
						.findViewById(R.id.item_5);
				viewHolder.item_6 = (TextView) convertView
						.findViewById(R.id.item_6);
				viewHolder.item_7 = (TextView) convertView
						.findViewById(R.id.item_7);
				viewHolder.img_1 = (ImageView) convertView
						.findViewById(R.id.img_1);
				viewHolder.img_2 = (ImageView) convertView
						.findViewById(R.id.img_2);
				viewHolder.img_3 = (ImageView) convertView
						.findViewById(R.id.img_3);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			JSONArray mPtList;
			try {
				// The thumbnail has its own try, so a bad or missing "thumb" does not stop the
				// text fields below.
				DisplayImage.displayImage(mRecordData.getJSONObject(position)
						.optString("thumb"), viewHolder.item_1);
			} catch (Exception e1) {
			}
			// All text fields and photos share one try: the first missing key (getString throws)
			// skips the rest of this row, and a recycled view keeps what it showed before.
			try {
				viewHolder.item_2.setText(mRecordData.getJSONObject(position)
						.getString("user"));
				
				// Builds "第" + qishu + "期" + title, adding " （title2）" only when title2 is not
				// empty; qishu "12", title "A" and an empty title2 give "第12期A".
				viewHolder.item_3
						.setText("第"
								+ mRecordData.getJSONObject(position)
										.getString("qishu")
								+ "期"
								+ mRecordData.getJSONObject(position)
										.getString("title")
								+ (StringUtils.isNotEmpty(mRecordData
										.getJSONObject(position).optString(
												"title2")) ? " （"
										+ mRecordData.getJSONObject(position)
												.optString("title2") + "）" : ""));
				
				viewHolder.item_4.setText(mRecordData.getJSONObject(position)
						.getString("sd_content"));
				viewHolder.item_5.setText(mRecordData.getJSONObject(position)
						.getString("sd_title"));
				viewHolder.item_6.setText(mRecordData.getJSONObject(position)
						.getString("sd_time"));
				viewHolder.item_7.setText(mRecordData.getJSONObject(position)
						.getString("sd_ping"));

				mPtList = mRecordData.getJSONObject(position).optJSONArray(
						"sd_photolist");

				// All three photo slots are hidden first, because a recycled row may still show
				// photos from another record.
				viewHolder.img_1.setVisibility(View.INVISIBLE);
				viewHolder.img_2.setVisibility(View.INVISIBLE);
				viewHolder.img_3.setVisibility(View.INVISIBLE);

				// Shows only the first three entries of sd_photolist, in order; further entries
				// are ignored, and a missing list leaves all three hidden.
				for (int i = 0; mPtList != null && i < mPtList.length(); i++) {
					if (i == 0) {
						viewHolder.img_1.setVisibility(View.VISIBLE);
						DisplayImage.displayImage(mPtList.getString(i),
								viewHolder.img_1);
					} else if (i == 1) {
						viewHolder.img_2.setVisibility(View.VISIBLE);
						DisplayImage.displayImage(mPtList.getString(i),
								viewHolder.img_2);
					} else if (i == 2) {
						viewHolder.img_3.setVisibility(View.VISIBLE);
						DisplayImage.displayImage(mPtList.getString(i),
								viewHolder.img_3);
					}
				}

			} catch (Exception e) {
			}
			return convertView;
		}

		class ViewHolder {
			ImageView item_1;
			TextView item_2;
			TextView item_3;
			TextView item_4;
			TextView item_5;
			TextView item_6;
			TextView item_7;
			ImageView img_1;
			ImageView img_2;
			ImageView img_3;
		}

	}

}
