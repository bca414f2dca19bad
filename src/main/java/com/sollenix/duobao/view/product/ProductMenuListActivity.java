/*
 * Shows the top-level product categories. onCreate posts ClientParams code 21037, and mHandler
 * takes the reply, puts an all-products entry with cateid 0 first, and fills the list. Tapping a
 * row opens ProductListActivity with that row's name and cateid. The adapter reads the outer data
 * field, so notifyDataSetChanged sees each newly built array.
 */
package com.sollenix.duobao.view.product;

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
import com.sollenix.duobao.model.utils.DisplayImage;
import com.sollenix.duobao.model.utils.StringUtils;
import com.sollenix.duobao.view.Mess;
import com.sollenix.duobao.view.P2pActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 全部商品：一级栏目列表，第一行是全部商品，点击进入该栏目的商品列表
 */
public class ProductMenuListActivity extends P2pActivity {

	ListView mListView;
	MyAdapter adapter;
	private JSONArray data;

	/**
	 * A reply with what 1 and arg1 1 carries the JSON array text in obj. Any other what or arg1
	 * shows obj as a message.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				if (msg.arg1 == 1) {
					try {
						// A fresh array on each reply keeps repeated replies from piling up
						// duplicate rows.
						data = new JSONArray();
						data.put(new JSONObject().put("name", "全部商品").put("cateid", 0));
						// Unparsable reply text leaves only the all-products row.
						data = StringUtils.putJson2Array(data, msg.obj.toString());
						// The adapter is created only once data exists, because getCount reads
						// data directly.
						if (adapter == null) {
							adapter = new MyAdapter(ProductMenuListActivity.this);
							mListView.setAdapter(adapter);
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_menu);
		setTit("全部商品");
		mListView = (ListView) findViewById(R.id.mListView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					JSONObject mData = new JSONObject();
					// Position indexes data directly, so row 0 sends the all-products entry with
					// cateid 0.
					mData.put("name", data.getJSONObject(position).getString("name"));
					mData.put("cateid", data.getJSONObject(position).getInt("cateid"));
					// If name or cateid is missing, getString or getInt throws and the tap does
					// nothing.
					getTool().startActivity(ProductListActivity.class, mData);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		InterfaceUtil.postServer(new ClientParams(21037, null), mHandler);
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
			return data.opt(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_product_menu, null);
				holder.item_1 = (ImageView) convertView.findViewById(R.id.item_1);
				holder.item_2 = (TextView) convertView.findViewById(R.id.item_2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				// Every field is set on each call because a recycled row may still show another
				// category.
				JSONObject mItem = data.getJSONObject(position);
				holder.item_2.setText(mItem.getString("name"));
				// Categories without img, including the added first row, show the local menu_class
				// icon.
				if (mItem.has("img")) {
					DisplayImage.displayImage(mItem.getString("img"), holder.item_1);
				} else {
					holder.item_1.setImageResource(R.drawable.menu_class);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		class ViewHolder {
			ImageView item_1;
			TextView item_2;
		}
	}
}
