/*
 * Shows how a result number was worked out, taking everything from the context JSON with no server
 * request. The "q_content" array fills a fixed list of time, added-time and username rows, with
 * pulling turned off. "q_user_code" goes into one text view, and four more fields fill a
 * three-step HTML explanation. The data is read again on every resume.
 */
package com.sollenix.duobao.view.lists;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollenix.duobao.R;
import com.sollenix.duobao.view.P2pActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 计算
 * 
 */
public class ProjectInfoCalculateActivity extends P2pActivity {

	JSONObject data_;

	PullToRefreshListView pullToRefresh;
	MyAdapter adapter;

	final int limit = 10;
	int nThisPage = 1;

	TextView result_num;
	TextView result_txt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_project_calculate);

		setTit("计算详情");

		pullToRefresh = (PullToRefreshListView) findViewById(R.id.ScrollView_pull);
		// Pulling is off because all rows come from the context JSON at once, so there are no more
		// pages.
		pullToRefresh.setMode(PullToRefreshBase.Mode.DISABLED);

		result_txt = (TextView) findViewById(R.id.result_txt);
		result_num = (TextView) findViewById(R.id.result_num);
	}

	@Override
	public void onResume() {
		super.onResume();
		loadRecordList();
	}

	public void loadRecordList() {
		// Read again on every resume, replacing any earlier copy.
		data_ = getTool().getContextJson();

		try {
			// A missing or non-array "q_content" throws here, so no adapter is set and the list
			// stays empty; getCount relies on this field being set before the adapter exists.
			mRecordData = data_.getJSONArray("q_content");
			if (adapter == null) {
				adapter = new MyAdapter(ProjectInfoCalculateActivity.this);
				pullToRefresh.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Each block below has its own try, so a missing key blanks only its own text view.
		try {
			result_num.setText(data_.getString("q_user_code"));
		} catch (Exception e) {
		}

		try {
			// Only formats the server's values; nothing is computed here. The text reads: sum =
			// q_counttime, then q_counttime % canyurenshu = shop_fmod, then shop_fmod + 10000001 =
			// q_user_code. With shop_fmod "67", step 3 reads "67(余数)+10000001=" followed by
			// q_user_code. Any one missing key leaves the whole explanation unset.
			result_txt
					.setText(Html
							.fromHtml("1、求和："
									+ data_.getString("q_counttime")
									+ "(上面100条购买记录时间取值相加之和)<br/>"
									+ "2、取余："
									+ data_.getString("q_counttime")
									+ "(100条时间记录之和)%"
									+ data_.getString("canyurenshu")
									+ "(本商品总需参与人次)="
									+ data_.getString("shop_fmod")
									+ "(余数)<br/>"
									+ "3、计算结果："
									+ data_.getString("shop_fmod")
									+ "(余数)+10000001="
									+ data_.getString("q_user_code")));
		} catch (Exception e) {
		}
	}

	private JSONArray mRecordData;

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
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.item_project_calculate, null);

				viewHolder.item_1 = (TextView) convertView
						.findViewById(R.id.item_1);
				viewHolder.item_2 = (TextView) convertView
						.findViewById(R.id.item_2);
				viewHolder.item_3 = (TextView) convertView
						.findViewById(R.id.item_3);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// A missing key stops at that field, so later fields of a recycled row keep older
			// text.
			try {
				viewHolder.item_1.setText(mRecordData.getJSONObject(position)
						.getString("time"));
				viewHolder.item_2.setText(mRecordData.getJSONObject(position)
						.getString("time_add"));
				viewHolder.item_3.setText(mRecordData.getJSONObject(position)
						.getString("username"));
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
