/*
 * Shows a paged product grid for one category or search key, taken from the screen's context JSON,
 * and lets the user open a product or add it to the cart. onResume reads those parameters, updates
 * the cart badge and calls loadProductData for page 1. loadProductData builds the request from
 * data_ and the checked sort button and posts it. mHandler takes the reply, replaces arrProduct on
 * page 1 or appends to it otherwise, then advances nThisPage. Pull-down reloads page 1, pull-up
 * asks for nThisPage, and changing the sort button clears the grid and reloads; MyAdapter draws
 * each row straight from arrProduct.
 */
package com.sollenix.duobao.view.product;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sollenix.duobao.R;
import com.sollenix.duobao.controller.data.CartData;
import com.sollenix.duobao.controller.interfaces.ClientParams;
import com.sollenix.duobao.controller.interfaces.InterfaceUtil;
import com.sollenix.duobao.controller.interfaces.LatestRequest;
import com.sollenix.duobao.model.utils.DisplayImage;
import com.sollenix.duobao.model.utils.StringUtils;
import com.sollenix.duobao.view.Mess;
import com.sollenix.duobao.view.P2pActivity;
import com.sollenix.duobao.view.lists.ProjectInfoActivity;
import com.sollenix.duobao.view.main.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductListActivity extends P2pActivity {

	PullToRefreshGridView mProductList;
	MyAdapter mProductAdapter;

	/**
	 * Page size sent as _limit on every list request.
	 */
	final int limit = 10;
	/**
	 * Rows shown by MyAdapter. mHandler replaces them on page 1 and extends them on later pages; a
	 * sort change empties them.
	 */
	private JSONArray arrProduct;
	/**
	 * Launch parameters; loadProductData reads cateid from them, and _key when present.
	 */
	JSONObject data_;
	RadioGroup home_top_menu;
	TextView shopping_cart_num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_list);

		findViewById(R.id.shopping_cart).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				JSONObject mJson = null;
				try {
					mJson = new JSONObject();
					// MainActivity receives this object as its context JSON.
					mJson.put("item", 3);
				} catch (Exception e) {
					e.printStackTrace();
				}
				getTool().startActivity(MainActivity.class, mJson);

			}
		});
		mProductList = (PullToRefreshGridView) findViewById(R.id.mPullToRefreshGridView);
		shopping_cart_num=(TextView) findViewById(R.id.shopping_cart_num);
		
		mProductList.setMode(PullToRefreshBase.Mode.BOTH);
		PullToRefreshBase.OnRefreshListener2<GridView> mOnRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				loadProductData(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView > refreshView) {
				// nThisPage already points at the next unloaded page, because mHandler increments
				// it after each loaded page; once page 1 has arrived it is 2.
				loadProductData(nThisPage);
			}
		};

		mProductList.setOnRefreshListener(mOnRefreshListener2);
		home_top_menu=(RadioGroup) findViewById(R.id.home_top_menu);
		home_top_menu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(mProductAdapter!=null){
					// Empties the grid at once so rows of the old sort order are not shown while
					// the new first page loads.
					arrProduct=new JSONArray();
					mProductAdapter.notifyDataSetChanged();
				}
				loadProductData(1);
			}
		});
	}
	@Override
	public void onResume(){
		super.onResume();
		refreshIntentData();
		// Runs on every resume, including after onNewIntent, so the list always restarts from page
		// 1; nothing is loaded when getIntentData has closed the screen for want of parameters.
		if (!isFinishing()) {
			loadProductData(1);
		}
	}
	
	private void refreshIntentData(){
		getIntentData();
		refreshCartNumber();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the activity's intent so later reads see the new one; onResume runs after this
		// and reloads page 1.
		setIntent(intent);
		refreshIntentData();
		   
	}

	public void refreshCartNumber() {
		// The badge shows how many entries CartData returns; a count of zero hides it.
		int  nNumber =(new CartData(this)).getCartData().length();
		shopping_cart_num.setVisibility(nNumber>0 ? View.VISIBLE: View.GONE);
		shopping_cart_num.setText(nNumber+"");
	}

	private void getIntentData() {
		data_ = getTool().getContextJson();
		if (data_ == null) {
			Mess.show("错误的参数！");
			// finish() does not stop the calling method; onResume checks isFinishing before
			// loadProductData.
			finish();
		} else {
			try {
				if (data_.has("_key")) {
					
					// The title is the search key in quotes when _key is set, and the category
					// name otherwise.
					setTit("搜索“" + data_.getString("_key")+"”");
				} else {
					setTit(data_.getString("name"));
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The next page to request on pull-up, and the page mHandler assumes the incoming reply is; 1
	 * means the reply replaces the list.
	 */
	int nThisPage = 1;
	/**
	 * Hands on only the reply to the latest list request.
	 */
	LatestRequest mLatestRequest = new LatestRequest();

	/**
	 * Handles the reply to the latest request of loadProductData. what == 1 with arg1 == 1 means
	 * success; arg2 is the request code (20020 matches loadProductData) and obj is the JSON text.
	 * On any other reply, obj is shown as a message.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				if (mProductList != null) {
					// Stops the pull indicator on every reply handled, including failures, so it
					// never stays spinning.
					mProductList.onRefreshComplete();
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if (msg.what == 1) {
				if (msg.arg1 == 1) {

					switch (msg.arg2) {
					case 20020:
						try {
							// Checked when the reply arrives: loadProductData(1) has set it back
							// to 1, so that reply replaces the list, and any later page is
							// appended with putJson2Array.
							if (nThisPage == 1) {
								arrProduct = StringUtils.parseString2Array(msg.obj.toString());
							} else {
								arrProduct = StringUtils
										.putJson2Array(arrProduct, msg.obj.toString());
							}
							// Advances only after a parsed reply, so a page that failed is asked
							// for again on the next pull-up.
							nThisPage++;

							// The adapter is made on the first successful reply and only notified
							// after that, since it reads arrProduct directly.
							if (mProductAdapter == null) {
								mProductAdapter = new MyAdapter(ProductListActivity.this);
								mProductList.setAdapter(mProductAdapter);
							} else {

								mProductAdapter.notifyDataSetChanged();
							}
						} catch (Exception e) {

						}
						break;
					}
				} else {
					Mess.show(msg.obj.toString());
				}
			} else {
				Mess.show(msg.obj.toString());
			}
		}

	};

	public void loadProductData(int nPage) {
		try {
			// Any page of 1 or less resets nThisPage, so mHandler replaces the rows rather than
			// appending to them.
			if (nPage <= 1) {
				nThisPage = 1;
			}
			int _cid,_bid,_order; 
			
			JSONObject arrData = null;
			try {
				_cid= data_.getInt("cateid");
				_bid=0;
				_order=0;
				arrData = new JSONObject();
				// Each sort button maps to its own _order code; with none checked, _order stays 0.
				switch (home_top_menu.getCheckedRadioButtonId()) {
				case R.id.home_top_menu_1:
					_order=4;
					break;
				case R.id.home_top_menu_2:
					_order=2;
					break;
				case R.id.home_top_menu_3:
					_order=3;
					break;
				case R.id.home_top_menu_4:
					_order=5;
					break;
				case R.id.home_top_menu_5:
					_order=6;
					break;
				}
				
				arrData.put("_cid", _cid);
				arrData.put("_bid", _bid);
				arrData.put("_order", _order);
				arrData.put("_page", nPage);
				// _key is sent only when the launch parameters carry one.
				if(data_.has("_key")){
					arrData.put("_key", data_.getString("_key")); 
				}
				arrData.put("_limit", limit);
			} catch (Exception e) {
				e.printStackTrace();
			}

			ClientParams params = new ClientParams(20020, arrData);
			// A reply to an earlier request still pending is dropped.
			InterfaceUtil.postServer(params, mLatestRequest.next(mHandler));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			int i = 0;
			try {
				i = arrProduct.length();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return i;
		}

		@Override
		public Object getItem(int position) {
			Object o = null;
			try {
				o = arrProduct.get(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return o;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_home_list, null);
				holder.item_1 = (ImageView) convertView.findViewById(R.id.item_1);

				holder.item_2 = (TextView) convertView.findViewById(R.id.item_2);
				holder.item_3 = (TextView) convertView.findViewById(R.id.item_3);
				holder.item_4 = (ProgressBar) convertView.findViewById(R.id.item_4);
				holder.item_5 = (ImageView) convertView.findViewById(R.id.item_5);

				holder.item_top = convertView.findViewById(R.id.item_top);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				// Reads thumb, title, canyurenshu and zongrenshu from the row's object; a missing
				// key throws to the catch below and skips the rest of this row's setup.
				DisplayImage.displayImage(arrProduct.getJSONObject(position).get("thumb")
						.toString(), holder.item_1);
				holder.item_2.setText(arrProduct.getJSONObject(position).get("title").toString());

				double nTender = Double.parseDouble(arrProduct.getJSONObject(position)
						.get("canyurenshu").toString());

				double nTotle = Double.parseDouble(arrProduct.getJSONObject(position)
						.get("zongrenshu").toString());

				// Percent of zongrenshu reached by canyurenshu, passed with 2 to
				// StringUtils.parseDouble: 30 of 120 gives 25.0, shown as text and set as 25 on
				// the bar.
				double dProgress = StringUtils.parseDouble((nTender / nTotle) * 100, 2);

				holder.item_3.setText(dProgress + "%");
				holder.item_4.setProgress((int) dProgress);
				// Listeners are set again on every bind because convertView is recycled; each
				// captures this call's position, so a click acts on the row now shown.
				final int nThisPosition = position;
				holder.item_top.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							// The row's JSON object becomes ProjectInfoActivity's parameters.
							getTool().startActivity(ProjectInfoActivity.class,
									arrProduct.getJSONObject(nThisPosition));
						} catch (Exception e) {

						}
					}
				});

				holder.item_5.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							(new CartData(ProductListActivity.this)).addCart(arrProduct
									.getJSONObject(nThisPosition));
							// Updates the badge right after adding so the count matches CartData.
							refreshCartNumber();
						} catch (Exception e) {

						}

					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

		/**
		 * Caches the row's views in the tag so recycled rows skip findViewById.
		 */
		class ViewHolder {
			ImageView item_1;
			TextView item_2;
			TextView item_3;
			ProgressBar item_4;
			ImageView item_5;
			View item_top;
		}

	}

}
