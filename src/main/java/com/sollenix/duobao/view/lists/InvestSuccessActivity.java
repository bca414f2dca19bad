/*
 * Shows the result of a payment. On each resume, loadRecordList reads the "_data" array from the
 * JSON this activity was started with. It writes the entry count and the total price computed by
 * CartData into the two header labels. It then binds the same array to a list whose rows show the
 * thumbnail, the issue and title, and the value under CartData.sNumberKey. The adapter reads the
 * activity's data field directly, so a reload only reassigns that field and notifies the adapter.
 */
package com.sollenix.duobao.view.lists;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenix.duobao.R;
import com.sollenix.duobao.controller.data.CartData;
import com.sollenix.duobao.model.ui.ViewUtils;
import com.sollenix.duobao.model.utils.DisplayImage;
import com.sollenix.duobao.view.P2pActivity;
import com.sollenix.duobao.view.main.MainActivity;
import com.sollenix.duobao.view.user.tender.TenderRecordActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class InvestSuccessActivity extends P2pActivity {
	MyAdapter adapter;
	PullToRefreshListView pullToRefresh;
	private JSONArray data;
	private TextView cart_totle_num, cart_totle_price;// 总人次,总价格

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invest_success);
		setTit("支付结果");
		cart_totle_price = (TextView) findViewById(R.id.cart_totle_price);
		cart_totle_num = (TextView) findViewById(R.id.cart_totle_num);

		findViewById(R.id.but_continue).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The main screen is opened with a JSON object whose "item" key is 0.
						JSONObject mJson = null;
						try {
							mJson = new JSONObject();
							mJson.put("item", 0);
						} catch (Exception e) {
							e.printStackTrace();
						}
						getTool().startActivity(MainActivity.class, mJson);
					}
				});
		findViewById(R.id.but_record).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getTool().startActivity(TenderRecordActivity.class);
					}
				});

		pullToRefresh = (PullToRefreshListView) findViewById(R.id.ScrollView_pull);
		// Pulling is switched off, so the list never triggers a refresh and serves only as a plain
		// list.
		pullToRefresh.setMode(PullToRefreshBase.Mode.DISABLED);
		pullToRefresh.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

			}
		});
	}

	@Override
	public void onResume() {
		// Runs on every resume, not only the first, so returning to this screen rebinds whatever
		// the start JSON holds.
		loadRecordList();
		super.onResume();
	}

	public void loadRecordList() {
		JSONObject contextData = getTool().getContextJson();
		// With no start JSON nothing is bound, and the labels keep their layout text.
		if (contextData != null) {
			try {
				data = contextData.getJSONArray("_data");
				// The count is the number of array entries: three cart entries show 3, whatever
				// each entry's own number value is.
				cart_totle_num.setText("" + data.length());
				cart_totle_price.setText(""
						+ new CartData(this).getCartTotlePrice(data));
				// The adapter is created only after data is assigned, because getCount reads
				// data.length() and a null array would throw there.
				if (adapter == null) {
					adapter = new MyAdapter(this);
					ViewUtils.setLoadingLable(this, pullToRefresh);
					pullToRefresh.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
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

		/**
		 * Every row reports id 0; nothing in this screen reads item ids.
		 */
		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.item_invest_success_list, null);
				holder.item_1 = (ImageView) convertView
						.findViewById(R.id.item_1);
				holder.item_2 = (TextView) convertView
						.findViewById(R.id.item_2);
				holder.item_3 = (TextView) convertView
						.findViewById(R.id.item_3);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// If a key is missing, the exception stops binding partway. Fields not yet set keep
			// what the recycled view last showed.
			try {
				JSONObject itemData = data.getJSONObject(position);
				DisplayImage.displayImage(itemData.get("thumb").toString(),
						holder.item_1);
				holder.item_2.setText("第("
						+ itemData.get("qishu").toString() + ")期 "
						+ itemData.get("title").toString());
				holder.item_3.setText(itemData.get(CartData.sNumberKey).toString());
			} catch (Exception e) {

			}

			return convertView;
		}

		class ViewHolder {
			ImageView item_1;
			TextView item_2, item_3;
		}
	}

}
