/*
 * Lets the user type a product search or pick one from the saved search records, then opens
 * ProductListActivity with that key. goSearch rejects empty text, saves the text through
 * SearchData and calls gotoSearch, which passes _key and a cateid of 0 as the list screen's
 * parameters. loadRecordList rereads the records on each resume and after clearing. It shows them
 * in reverse of their stored order and hides the clear button when there are none. The
 * pull-to-refresh grid has refreshing turned off and serves as a plain list.
 */
package com.sollenix.duobao.view.product;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.sollenix.duobao.R;
import com.sollenix.duobao.controller.data.SearchData;
import com.sollenix.duobao.model.utils.StringUtils;
import com.sollenix.duobao.view.Mess;
import com.sollenix.duobao.view.P2pActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductSearchActivity extends P2pActivity {

	PullToRefreshGridView mPullToRefreshGridView;
	MyAdapter adapter;
	private EditText edit_search;
	private View edit_search_btn;
	private JSONArray data;
	private TextView search_title;
	private View clear_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_search);
		mPullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.mPullToRefreshGridView);
		edit_search = (EditText) findViewById(R.id.edit_search);
		search_title = (TextView) findViewById(R.id.search_title);
		edit_search_btn = findViewById(R.id.edit_search_btn);
		mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.DISABLED);
		clear_btn = findViewById(R.id.clear_btn);
		clear_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				(new SearchData(ProductSearchActivity.this)).removeAllSearchRecord();
				loadRecordList();
			}
		});
		edit_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// event is null for IME actions, so it is checked before reading the key code.
				// Both IME send and a hardware Enter start the search; the Enter key comes here on
				// key down and again on key up, and only the key down searches.
				if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
						goSearch();
					}
					handled = true;
				}
				return handled;
			}
		});
		edit_search_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goSearch();
			}
		});
		mPullToRefreshGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				try {
					// getItemAtPosition goes through MyAdapter.getItem, so the reversed index
					// applies; a picked record is not saved again, since only goSearch saves.
					String sKey = arg0.getItemAtPosition(arg2).toString();

					gotoSearch(sKey);
				} catch (Exception e) {

				}
			}
		});

		setTit("搜索商品");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears the box and reloads the records, so a search saved before leaving shows on
		// return.
		edit_search.setText("");
		loadRecordList();

	}
	/**
	 * Key that ProductListActivity reads for the search text and its title.
	 */
	public static final String sKeyParame = "_key";
	
	public void goSearch() {
		
		String s = edit_search.getText().toString();
		// Checked through StringUtils.isNotEmpty; on empty text nothing is saved or opened.
		if (!StringUtils.isNotEmpty(s)) {
			Mess.show("搜索内容不得为空");
		} else {
			(new SearchData(this)).addSearchRecord(s);
			gotoSearch(s);
		}
	}

	private void gotoSearch(String sKey) {
		JSONObject arrData = null;
		try {
			arrData = new JSONObject();		
			arrData.put(sKeyParame, sKey); 
			// ProductListActivity sends this cateid of 0 as _cid along with the key.
			arrData.put("cateid",0); 
		} catch (Exception e) {

		}
		getTool().startActivity(ProductListActivity.class, arrData);
	}

	private void loadRecordList() {
		// data is replaced rather than changed in place, so the adapter is notified to read the
		// new array.
		data = (new SearchData(this)).getSearchRecordData();
		if (adapter == null) {
			adapter = new MyAdapter(this);
			mPullToRefreshGridView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		try {
			// The clear button and the title follow whether any record is left.
			clear_btn.setVisibility((data.length() > 0) ? View.VISIBLE : View.GONE);
			search_title.setText((data.length() > 0) ? "搜索记录" : "暂无搜索记录");
		} catch (Exception e) {

		}
	}

	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data.length();
		}

		@Override
		public Object getItem(int position) {
			Object o = "";

			try {
				// Reverses the order: with 3 records, position 0 reads index 2 and position 2
				// reads index 0. On error the item is an empty string.
				o = data.get(data.length() - 1 - position);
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
				convertView = mInflater.inflate(R.layout.item_search_record, null);
				holder.item_txt = (TextView) convertView.findViewById(R.id.item_txt);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				// Goes through getItem so rows show the same reversed order that clicks use.
				holder.item_txt.setText(getItem(position).toString());

			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

		class ViewHolder {
			TextView item_txt;
		}

	}

}
