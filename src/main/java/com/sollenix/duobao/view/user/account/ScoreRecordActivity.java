/*
 * Shows the user's 福分 records as a paged pull-to-refresh list. It posts the same request code
 * 21023 as the recharge record list, but with _pay set to 福分 and without a _type field. onResume
 * and pull-down load page 1, and pull-up loads nThisPage. mHandler replaces data for page 1 or
 * merges later pages onto it, then increments nThisPage. MyAdapter renders each record from the
 * shared data field with a signed, coloured amount.
 */
package com.sollenix.duobao.view.user.account;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenix.duobao.R;
import com.sollenix.duobao.controller.interfaces.ClientParams;
import com.sollenix.duobao.controller.interfaces.InterfaceUtil;
import com.sollenix.duobao.controller.interfaces.LatestRequest;
import com.sollenix.duobao.model.ui.ViewUtils;
import com.sollenix.duobao.model.utils.StringUtils;
import com.sollenix.duobao.view.Mess;
import com.sollenix.duobao.view.P2pActivity;
import com.sollenix.duobao.view.p2pApp;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 福分记录
 */
public class ScoreRecordActivity extends P2pActivity {

	/**
	 * Null until the first successful reply creates it.
	 */
	MyAdapter adapter;

	/**
	 * Written by mHandler and read by MyAdapter whenever rows are drawn; null before any success.
	 */
	private JSONArray data;

	PullToRefreshListView pullToRefresh;

	final int limit = 10;

	/**
	 * Page number that a pull-up requests next; it starts at 1 and grows by one per successful
	 * reply.
	 */
	int nThisPage = 1;
	/**
	 * Hands on only the reply to the latest list request.
	 */
	LatestRequest mLatestRequest = new LatestRequest();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_money_record);
		this.setTit("福分记录");
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume reloads from page 1; once that reply arrives, pages loaded beyond it are
		// dropped from the list.
		loadData(1);
	}

	/**
	 * 初始化响应控件
	 */
	public void init() {
		pullToRefresh = (PullToRefreshListView) findViewById(R.id.ScrollView_pull);
		pullToRefresh.setMode(PullToRefreshBase.Mode.BOTH);

		PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// After pages 1 and 2 have arrived nThisPage is 3, so this requests page 3.
				loadData(nThisPage);
			}
		};
		pullToRefresh.setOnRefreshListener(mOnRefreshListener2);

	}

	/**
	 * 发送post请求加载数据
	 * 
	 * @param nPage
	 */
	public void loadData(int nPage) {

		// Resetting at send time is what makes mHandler replace the list instead of merging onto
		// it.
		if (nPage <= 1)
			nThisPage = 1;
		JSONObject arrData = null;
		try {

			arrData = new JSONObject();
			arrData.put("_uid", p2pApp.getApp().getUserInfo().getUserID());
			arrData.put("_password", p2pApp.getApp().getUserInfo().getUserPassWord());
			// No _type is sent here, unlike the recharge list, which sends "1".
			arrData.put("_pay", "福分");
			arrData.put("_page", nPage);
			arrData.put("_limit", limit);

		} catch (Exception e) {
			e.printStackTrace();
		}

		ClientParams params = new ClientParams(21023, arrData);
		// A reply to an earlier request still pending is dropped.
		InterfaceUtil.postServer(params, mLatestRequest.next(mHandler));
	}

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {

			super.handleMessage(msg);
			// Runs before the status check, so the refresh indicator stops even when the request
			// failed.
			pullToRefresh.onRefreshComplete();

			// Both what and arg1 must be 1 for the list to change; otherwise the text of msg.obj
			// is shown.
			if (msg.what == 1) {
				if (msg.arg1 == 1) {
					try {

						if (nThisPage == 1) {
							data = StringUtils.parseString2Array(msg.obj.toString());
						} else {
							data = StringUtils.putJson2Array(data, msg.obj.toString());
						}

						// Advanced only on success, so a failed pull-up asks for the same page
						// next time.
						nThisPage++;
						// The adapter and the loading label are set once, on the first success;
						// later replies only notify the adapter.
						if (adapter == null) {
							adapter = new MyAdapter(ScoreRecordActivity.this);
							ViewUtils.setLoadingLable(ScoreRecordActivity.this, pullToRefresh);
							pullToRefresh.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}

					} catch (Exception e) {

					}

				} else {
					Mess.show(msg.obj.toString());
				}

			} else {
				Mess.show(msg.obj.toString());
			}

		};

	};

	private class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// Reads the field directly, so the count tracks the array mHandler last stored.
			return data.length();
		}

		public Object getItem(int position) {
			Object obj = null;
			try {
				obj = data.get(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return obj;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// A null convertView means a new row: inflate it, look up its three TextViews once and
			// keep them in the tag.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.item_recommend_money, null);

				holder.item_1 = (TextView) convertView.findViewById(R.id.item_1);
				holder.item_2 = (TextView) convertView.findViewById(R.id.item_2);
				holder.item_3 = (TextView) convertView.findViewById(R.id.item_3);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A missing key ends the fill at that field and leaves the rest of the row's text
			// unchanged.
			try {

				holder.item_1.setText(data.getJSONObject(position).getString("content"));
				holder.item_2.setText(data.getJSONObject(position).getString("time"));

				/** 判断加减 **/
				boolean bIsAdd = data.getJSONObject(position).getString("type").equals("1");

				// A type of "1" gives a red "+" and anything else a green "-"; for money "5" with
				// type "0" the amount reads -5 in #03b421.
				holder.item_3.setText(Html.fromHtml(data.getJSONObject(position).getString("pay") + "：<font color='" + (bIsAdd ? "#db3652" : "#03b421") + "'>" + (bIsAdd ? "+" : "-") + data.getJSONObject(position).getString("money") + "</font>"));

			} catch (Exception e) {
			}

			return convertView;
		}

		class ViewHolder {
			TextView item_1;
			TextView item_2;
			TextView item_3;
		}
	}
}
