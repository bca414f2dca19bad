/*
 * Shows a paged list of the current user's numbers for one item, each row giving time, "gonumber"
 * and "goucode". Each request uses request code 21005 and sends the user id and password from the
 * app's user info, plus the item "id" from the context JSON. Replies reach mHandler, which
 * replaces or extends mRecordData and creates or refreshes MyAdapter. nThisPage is shared by both
 * sides: it is reset to 1 for a first page and advanced after each good reply, so pull-up asks for
 * the next page. The first page is loaded once in onCreate, not on resume.
 */
package com.sollenix.duobao.view.lists;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
 * 幸运号码
 * 
 */
public class ProjectInfoCodeActivity extends P2pActivity {

	JSONObject data_;

	PullToRefreshListView pullToRefresh;
	MyAdapter adapter;

	final int limit = 10;
	int nThisPage = 1;
	/**
	 * Hands on only the reply to the latest list request.
	 */
	LatestRequest mLatestRequest = new LatestRequest();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_project_record);

		setTit("我的幸运号");

		data_ = getTool().getContextJson();

		pullToRefresh = (PullToRefreshListView) findViewById(R.id.ScrollView_pull);
		// Pull-down reloads page 1; pull-up asks for page nThisPage.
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
				loadRecordList(nThisPage);
			}
		};

		pullToRefresh.setOnRefreshListener(mOnRefreshListener2);
		// Runs after data_ is read and the listener is set, since loadRecordList needs data_ for
		// the item id.
		loadRecordList(1);
	}

	public void loadRecordList(int offset) {
		// Offsets of 1 or less restart paging, so the handler replaces the list instead of
		// appending to it.
		if (offset <= 1) {
			nThisPage = 1;
		}
		JSONObject arrData = null;

		try {
			arrData = new JSONObject();
			// Credentials are read from the app-wide user info on each call; any exception while
			// filling the object is printed, and the request is still sent.
			arrData.put("_uid", p2pApp.getApp().getUserInfo().getUserID());
			arrData.put("_password", p2pApp.getApp().getUserInfo()
					.getUserPassWord());

			arrData.put("_itemid", data_.get("id").toString());
			arrData.put("_page", offset);
			arrData.put("_limit", limit);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ClientParams params = new ClientParams(21005, arrData);
		// A reply to an earlier request still pending is dropped.
		InterfaceUtil.postServer(params, mLatestRequest.next(mHandler));
	}

	/**
	 * Null until the first good reply; the adapter is created only after that, since getCount
	 * reads this array.
	 */
	private JSONArray mRecordData;

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Stops the pull indicator for every reply, failures included.
			pullToRefresh.onRefreshComplete();
			if (msg.what == 1) {
				// Only what == 1 with arg1 == 1 updates the list; other replies show msg.obj
				// through Mess.show.
				if (msg.arg1 == 1) {
					try {
						// Checked when the reply arrives: nThisPage 1 means a fresh list;
						// otherwise the reply is merged onto the rows already shown.
						if (nThisPage == 1) {
							mRecordData = StringUtils.parseString2Array(msg.obj
									.toString());
						} else {
							mRecordData = StringUtils.putJson2Array(
									mRecordData, msg.obj.toString());
						}
						// For example, page 1 arrives and nThisPage becomes 2; a pull-up then
						// requests page 2, merges it and makes it 3. A parse failure skips this
						// step, so the same page is asked for again.
						nThisPage++;

						if (adapter == null) {
							adapter = new MyAdapter(ProjectInfoCodeActivity.this);
							ViewUtils.setLoadingLable(
									ProjectInfoCodeActivity.this, pullToRefresh);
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
			// Row ids are not used; always 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_project_code,
						null);

				viewHolder.item_2 = (TextView) convertView
						.findViewById(R.id.item_2);
				viewHolder.item_3 = (TextView) convertView
						.findViewById(R.id.item_3);
				viewHolder.item_1 = (TextView) convertView
						.findViewById(R.id.item_1);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The first missing key skips the fields after it, so a recycled row can keep older
			// text.
			try {
				viewHolder.item_1.setText(mRecordData.getJSONObject(position)
						.getString("time"));
				viewHolder.item_2.setText(mRecordData.getJSONObject(position)
						.getString("gonumber"));
				viewHolder.item_3.setText(mRecordData.getJSONObject(position)
						.getString("goucode"));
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
