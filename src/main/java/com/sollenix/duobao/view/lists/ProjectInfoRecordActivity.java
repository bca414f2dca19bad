/*
 * Shows a paged list of participation records for the item whose JSON arrives through
 * getTool().getContextJson(). Pull-down reloads the first page and pull-up fetches the next one.
 * loadRecordList sends the item's "id", the page number and a fixed page size, and the reply
 * reaches mHandler. mHandler either replaces or extends mRecordData, then creates or refreshes
 * MyAdapter, which reads that field for each row. nThisPage is shared by both sides: it is reset
 * when page 1 is requested and advanced after each reply parsed without error.
 */
package com.sollenix.duobao.view.lists;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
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
import com.sollenix.duobao.view.main.ZoneActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProjectInfoRecordActivity extends P2pActivity {

	/**
	 * Stays null until the first successful reply, so getCount never runs before mRecordData holds
	 * an array.
	 */
	MyAdapter adapter;

	/**
	 * Page size sent as _limit with every request.
	 */
	final int limit = 10;
	/**
	 * Next page a pull-up asks for. After page 1 succeeds this becomes 2, so the next pull-up
	 * requests page 2.
	 */
	int nThisPage = 1;
	/**
	 * Hands on only the reply to the latest list request.
	 */
	LatestRequest mLatestRequest = new LatestRequest();

	PullToRefreshListView pullToRefresh;

	JSONObject data_;

	private JSONArray mRecordData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_project_record);
		setTit("商品参与记录");
		data_ = getTool().getContextJson();

		pullToRefresh = (PullToRefreshListView) findViewById(R.id.ScrollView_pull);
		pullToRefresh.setMode(PullToRefreshBase.Mode.BOTH);

		// 列表滚动事件
		PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				loadRecordList(1);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				// If no reply has succeeded yet, nThisPage is still 1, so this reloads the first
				// page and its reply replaces the list.
				loadRecordList(nThisPage);
			}
		};

		// 点击列表
		AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// The row is rebuilt from the string form of the adapter's array element. A
					// parse failure is only logged and no screen opens.
					JSONObject mData = new JSONObject(parent.getItemAtPosition(
							position).toString());
					getTool().startActivity(ZoneActivity.class, mData);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		pullToRefresh.setOnItemClickListener(mItemClickListener);
		pullToRefresh.setOnRefreshListener(mOnRefreshListener2);

		loadRecordList(1);
	}

	/**
	 * 抓取商品参与记录
	 */
	public void loadRecordList(int _page) {
		// The reset happens when the request is sent, so the handler sees page 1 and replaces the
		// list instead of appending to it.
		if (_page <= 1) {
			nThisPage = 1;
		}
		JSONObject arrData = null;
		try {
			arrData = new JSONObject();
			// If data_ has no "id", the exception is logged and the request is still posted with
			// whatever fields were put before the failure.
			arrData.put("_itemid", data_.get("id").toString());
			arrData.put("_page", _page);
			arrData.put("_limit", limit);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 获取商品参与记录
		ClientParams params = new ClientParams(21013, arrData);
		// A reply to an earlier request still pending is dropped.
		InterfaceUtil.postServer(params, mLatestRequest.next(mHandler));
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs first for every reply handled so the pull indicator always stops, even on
			// errors.
			pullToRefresh.onRefreshComplete();

			if (msg.what == 1) {
				if (msg.arg1 == 1) {
					// 显示数据
					try {
						// A first-page reply discards the old rows. Any later page is merged onto
						// the existing array through putJson2Array.
						if (nThisPage == 1) {
							mRecordData = StringUtils.parseString2Array(msg.obj
									.toString());
						} else {

							mRecordData = StringUtils.putJson2Array(mRecordData,
									msg.obj.toString());
						}
						// Skipped when parsing throws, so a page that failed is requested again on
						// the next pull-up.
						nThisPage++;

						// 查看当前的适配器是否存在，不存在则创建新的
						if (adapter == null) {
							adapter = new MyAdapter(
									ProjectInfoRecordActivity.this);
							ViewUtils.setLoadingLable(
									ProjectInfoRecordActivity.this,
									pullToRefresh);
							// 设置适配器
							pullToRefresh.setAdapter(adapter);
						} else {
							// The adapter reads the mRecordData field on every call, so an array
							// replaced by a pull-down also shows up here.
							adapter.notifyDataSetChanged();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// A reply that is not a success shows msg.obj as a message and leaves the list
					// unchanged.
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
			// 根据context上下文加载布局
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
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so the click handler relies on position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;

			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.item_project_record, null);
				viewHolder.item_1 = (ImageView) convertView
						.findViewById(R.id.item_1);
				viewHolder.item_2 = (TextView) convertView
						.findViewById(R.id.item_2);
				viewHolder.item_3 = (TextView) convertView
						.findViewById(R.id.item_3);
				viewHolder.tender_resource = (ImageView) convertView.findViewById(R.id.tender_resource);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}


			try {
				// Default icon, also used for any non-empty platform value other than "1" to "3".
				// For example, "7" shows the web icon.
				int nID = R.drawable.record_web_icon;
				String sPlatform = "";
				if (mRecordData.getJSONObject(position).has("platform")) {
					sPlatform = mRecordData.getJSONObject(position).get("platform").toString();}

				if (sPlatform.equals("1")) {
					nID=R.drawable.record_mobile_icon;
				} else if (sPlatform.equals("2")) {
					nID=R.drawable.record_android_icon;
				} else if (sPlatform.equals("3")) {
					nID=R.drawable.record_ios_icon;
				} else if (sPlatform.equals("4")) {
					nID=R.drawable.record_web_icon;
				}
				// Kept in its own try so a missing or bad "thumb" does not stop the text fields
				// below from being filled.
				try {
					DisplayImage.displayImage(
							mRecordData.getJSONObject(position).getString(
									"thumb"), viewHolder.item_1);
				} catch (Exception e) {
				}
				viewHolder.item_2.setText(mRecordData.getJSONObject(position)
						.getString("user"));
				// Builds "time  |  参与了N次", with the gonumber count N in a highlighted font colour.
				viewHolder.item_3.setText(Html.fromHtml(mRecordData
						.getJSONObject(position).getString("time")
						+ "  |  参与了<font color='#db3652'>"
						+ mRecordData.getJSONObject(position).getString(
								"gonumber") + "</font>次"));
				if(!"".equals(sPlatform)){
					viewHolder.tender_resource.setImageResource(nID);
				}
				// Set on every bind because row views are recycled. A record without "platform"
				// hides the icon.
				viewHolder.tender_resource.setVisibility(sPlatform.equals("")?View.GONE:View.VISIBLE);
			} catch (Exception e) {
			}

			return convertView;
		}

		class ViewHolder {
			ImageView item_1;
			TextView item_2;
			TextView item_3;

			ImageView tender_resource;
		}
	}
}
