/*
 * Lists the user's delivery addresses. loadData posts code 21021 with the logged-in user's id and
 * password, and mHandler turns the reply into the data array the adapter reads. Tapping a row
 * opens AddressEditActivity with that row's JSON. The list is loaded on every onResume and on each
 * pull-down, so coming back from the add or edit screen shows the current list.
 */
package com.sollenix.duobao.view.setting;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenix.duobao.R;
import com.sollenix.duobao.controller.interfaces.ClientParams;
import com.sollenix.duobao.controller.interfaces.InterfaceUtil;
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
 * 收货地址列表
 */
public class AddressListActivity extends P2pActivity {

	PullToRefreshListView pullToRefresh;
	MyAdapter adapter;
	private JSONArray data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_list);
		setTit("收货地址");
		setRight("添加", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getTool().startActivity(AddressAddActivity.class);
			}
		});
		pullToRefresh = (PullToRefreshListView) findViewById(R.id.ScrollView_pull);
		pullToRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData();
			}
		});
		// 点击地址进入编辑
		pullToRefresh.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// The list's own getItemAtPosition resolves the tapped row, and re-parsing its
					// text passes a separate JSONObject to the edit screen.
					JSONObject mData = new JSONObject(parent.getItemAtPosition(position).toString());
					getTool().startActivity(AddressEditActivity.class, mData);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 每次画面重新显示时刷新列表
	@Override
	public void onResume() {
		super.onResume();
		// This also makes the first load, since onResume follows onCreate.
		loadData();
	}

	public void loadData() {
		JSONObject arrData = null;
		try {
			arrData = new JSONObject();
			// Credentials are taken from the app-wide UserInfo, so this screen expects a user to
			// be logged in.
			arrData.put("_uid", p2pApp.getApp().getUserInfo().getUserID());
			arrData.put("_password", p2pApp.getApp().getUserInfo().getUserPassWord());
		} catch (Exception e) {
			e.printStackTrace();
		}
		ClientParams params = new ClientParams(21021, arrData);
		InterfaceUtil.postServer(params, mHandler);
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Whatever the reply, the pull-down spinner is stopped first.
			pullToRefresh.onRefreshComplete();
			if (msg.what == 1) {
				if (msg.arg1 == 1) {
					try {
						// Replaces the whole array, so deleted addresses disappear. Unparsable
						// text gives an empty list rather than an exception.
						data = StringUtils.parseString2Array(msg.obj.toString());
						if (adapter == null) {
							adapter = new MyAdapter(AddressListActivity.this);
							// This setup happens only with the first adapter. Later replies just
							// notify the existing adapter.
							ViewUtils.setLoadingLable(AddressListActivity.this, pullToRefresh);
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
			return data.length();
		}

		@Override
		public Object getItem(int position) {
			try {
				// An out-of-range position makes get throw, and the item is then reported as null.
				return data.get(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_address_list, null);
				holder.item_1 = (TextView) convertView.findViewById(R.id.item_1);
				holder.item_2 = (TextView) convertView.findViewById(R.id.item_2);
				holder.item_3 = (TextView) convertView.findViewById(R.id.item_3);
				holder.item_4 = convertView.findViewById(R.id.item_4);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Every field is set on each call because a recycled row may still show another
			// address.
			try {
				JSONObject data_ = data.getJSONObject(position);
				// 收货人、手机号码
				holder.item_1.setText(data_.optString("shouhuoren"));
				holder.item_2.setText(data_.optString("mobile"));
				// 省-市-区 详细地址
				String sArea = data_.optString("xian");
				// The district is optional. With sheng A, shi B, an empty xian and jiedao C, the
				// text is A-B C, and with xian D it is A-B-D C.
				holder.item_3.setText(data_.optString("sheng") + "-" + data_.optString("shi")
						+ (StringUtils.isNotEmpty(sArea) ? "-" + sArea : "") + " " + data_.optString("jiedao"));
				// 默认地址标记
				holder.item_4.setVisibility(data_.optString("default").equals("Y") ? View.VISIBLE : View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		class ViewHolder {
			TextView item_1, item_2, item_3;
			View item_4;
		}
	}
}
