/*
 * Lists the signed-in user's invitation commission entries, ten per page, in a pull-to-refresh
 * list that uses the same layout as the invited-friends screen. loadData posts request 21023 with
 * the credentials, fixed filter fields and a page number, and mHandler replaces the shared
 * JSONArray data for page 1 and appends to it for later pages. nThisPage holds the next page to
 * ask for; a page-1 load resets it and each successful reply advances it. MyAdapter shows each
 * entry's content and time, along with a signed, coloured amount built from the entry's type.
 */
package com.sollenix.duobao.view.user.recommend;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class RecommendMoneyActivity extends P2pActivity {

	PullToRefreshListView pullToRefresh;
	/**
	 * Page size, sent as _limit with every request.
	 */
	final int limit = 10;
	/**
	 * Next page to request; the handler also reads it to decide between replacing and appending.
	 */
	int nThisPage = 1;
	/**
	 * Hands on only the reply to the latest list request.
	 */
	LatestRequest mLatestRequest = new LatestRequest();
	MyAdapter adapter;
	private JSONArray data;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the invited-friends layout, which is where the ScrollView_pull list comes from.
		setContentView(R.layout.activity_recommend_friend);
		setTit("邀请佣金明细");
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading page 1 on every resume discards earlier pages and starts paging over.
		loadData(1);
	}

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
				// Example: after page 1 arrives nThisPage is 2, so the first pull-up asks for page
				// 2.
				loadData(nThisPage);
			}
		};
		pullToRefresh.setOnRefreshListener(mOnRefreshListener2);
	}

	public void loadData(int offset) {
		// Page 1, or any lower value, resets the counter before sending, so the reply replaces the
		// list.
		if (offset <= 1)
			nThisPage = 1;

		JSONObject arrData = null;
		try {
			arrData = new JSONObject();
			arrData.put("_uid", p2pApp.getApp().getUserInfo().getUserID());
			arrData.put("_password", p2pApp.getApp().getUserInfo().getUserPassWord());
			arrData.put("_type", "1");// 1-收入
			// These filter values go out unchanged with every page; only _page varies between
			// requests.
			arrData.put("_content", "佣金提成");// 内容
			arrData.put("_pay", "福分");
			arrData.put("_page", offset);
			arrData.put("_limit", limit);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ClientParams params = new ClientParams(
				21023, arrData);

		// A reply to an earlier request still pending is dropped.
		InterfaceUtil.postServer(params, mLatestRequest.next(mHandler));
	}
	Handler mHandler= new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs for each message that reaches the handler, success or failure, so the pull
			// indicator always stops.
			pullToRefresh.onRefreshComplete();
			if(msg.what==1){
				if(msg.arg1==1){
					try {
						// Page 1 replaces the list, and any other page is appended to it before
						// the counter moves on.
						if (nThisPage == 1)
							data = StringUtils.parseString2Array(msg.obj
									.toString());
						else
							data = StringUtils.putJson2Array(data, msg.obj
									.toString());
						
						
						nThisPage++;
						
						// Created only once data holds a first page; later replies just refresh
						// the rows.
						if (adapter == null) {
							adapter = new MyAdapter(RecommendMoneyActivity.this);
							ViewUtils.setLoadingLable(RecommendMoneyActivity.this, pullToRefresh);
							pullToRefresh.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
					}
				}else{
					Mess.show(msg.obj.toString());
				}
			}else{
				Mess.show(msg.obj.toString());
			}
		}
	};
	

	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Row count follows data, which grows with each appended page.
			return data.length();
		}

		@Override
		public Object getItem(int position) {
			Object object = null;
			try {
				object = data.get(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				// Child views are looked up once per inflated row and kept in its tag, so recycled
				// rows skip findViewById.
				convertView = mInflater.inflate(R.layout.item_recommend_money,null);
				viewHolder.item_1 = (TextView) convertView.findViewById(R.id.item_1);
				viewHolder.item_2 = (TextView) convertView.findViewById(R.id.item_2);
				viewHolder.item_3 = (TextView) convertView.findViewById(R.id.item_3);
			
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			try {
				viewHolder.item_1.setText(data.getJSONObject(position).getString("content"));
				viewHolder.item_2.setText(data.getJSONObject(position).getString("time"));
				// Only type "1" counts as income; any other value is shown as a deduction.
				boolean bIsAdd=data.getJSONObject(position).getString("type").equals("1");
				// Example: pay P, money 5 and type 1 give P：<font color='#db3652'>+5</font>, while
				// type 2 gives -5 in #03b421; Html.fromHtml turns the font tag into coloured text.
				viewHolder.item_3.setText(Html.fromHtml(data.getJSONObject(position).getString("pay")+"："+"<font color='"+(bIsAdd?"#db3652":"#03b421")+"'>"+(bIsAdd?"+":"-")+data.getJSONObject(position).getString("money")+"</font>"));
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
