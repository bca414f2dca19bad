/*
 * Lists shared posts page by page in a pull-to-refresh list. Resuming or pulling down reloads page
 * 1, pulling up asks for the next page, and tapping a row opens its detail screen with the row's
 * JSON. loadRecordList sends a request whose reply reaches mHandler. The handler replaces or
 * extends mRecordData, advances nThisPage and creates the adapter on the first data reply.
 * MyAdapter draws every row straight from mRecordData.
 */
package com.sollenix.duobao.view.bask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 全部晒单
 * 
 */
public class BaskActivity extends P2pActivity 
{
	MyAdapter adapter;
	PullToRefreshListView pullToRefresh;
	/**
	 * Page size, sent as _limit with every request.
	 */
	final int limit=10;
	/**
	 * Next page to ask for: reset to 1 by a reload and advanced by each data reply, so after pages
	 * 1 and 2 arrive it is 3.
	 */
	int nThisPage=1;
	/**
	 * Hands on only the reply to the latest list request.
	 */
	LatestRequest mLatestRequest = new LatestRequest();
	/**
	 * Null until the first data reply, which is why the adapter is created only then.
	 */
	private JSONArray mRecordData; 
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bask);
		setTit("全部晒单");		
		pullToRefresh = (PullToRefreshListView) findViewById(R.id.ScrollView_pull);
		// BOTH enables pull-down to reload and pull-up to load more.
		pullToRefresh.setMode(Mode.BOTH);
		OnRefreshListener2<ListView> mOnRefreshListener2 = new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					loadRecordList(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Asks for the page after the last one received, e.g. page 3 when pages 1 and 2
				// are shown.
				loadRecordList(nThisPage);
			}
		};	
		pullToRefresh.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(
					AdapterView<?> arg0, View arg1, int arg2,long arg3){
				try {
					// The row's JSON is copied through its string form and handed to the detail
					// screen; a row that does not parse opens nothing.
					JSONObject mData=new JSONObject(arg0.getItemAtPosition(arg2).toString());					
					getTool().startActivity(BaskInfoActivity.class,mData);
				} catch (Exception e) {
				}
			}
		});					
		
		pullToRefresh.setOnRefreshListener(mOnRefreshListener2);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
				// Every resume, including the first, reloads from page 1 and replaces the list.
				loadRecordList(1);
	}	
	
	
	
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Gets only the reply to the latest request. Stops the pull indicator for every
			// reply it gets, successful or not.
			pullToRefresh.onRefreshComplete();
			// Only what 1 with arg1 1 is treated as page data; any other reply shows obj's text as
			// a toast.
			if (msg.what == 1) {
				if (msg.arg1 == 1) {
					try {
						// nThisPage still holds the requested page here: page 1 replaces the rows,
						// later pages are appended. For example, a pull-up at 3 appends page 3,
						// and nThisPage becomes 4.
						if (nThisPage==1) {
							mRecordData=StringUtils.parseString2Array(msg.obj.toString());
						}else{
							mRecordData=StringUtils.putJson2Array(mRecordData, msg.obj.toString());
						}
						nThisPage++;
						// Later replies only need a refresh, because the adapter reads mRecordData
						// directly.
						if (adapter == null) {
							adapter = new MyAdapter(BaskActivity.this);
							ViewUtils.setLoadingLable(BaskActivity.this,pullToRefresh);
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

	public void loadRecordList(int offset) {
		// An offset of 1 or less restarts paging, so the reply replaces the list; offset 0 sends
		// _page 0 but is still handled as page 1.
		if(offset<=1){nThisPage=1;}
		JSONObject arrData=null;
		try {
			arrData=new JSONObject();
			arrData.put("_page",offset);
			arrData.put("_limit",limit);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		ClientParams params = new ClientParams(21006,arrData);
		// A reply to an earlier request still pending is dropped.
		InterfaceUtil.postServer(params, mLatestRequest.next(mHandler));
	}

	private class MyAdapter extends BaseAdapter {
		
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Reads mRecordData live, so the count follows each reply once notifyDataSetChanged runs.
		 */
		public int getCount() {
			return mRecordData.length();
		}

		public Object getItem(int position) {
			Object o=null;
			try {
				o=mRecordData.get(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return o;
		}

		public long getItemId(int position) {
			// Every row reports id 0; the click handler uses the row's JSON instead.
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A new row inflates its views and caches them in a holder on its tag; a recycled row
			// reuses that holder.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_project_bask, null);
				viewHolder.item_1=(ImageView) convertView.findViewById(R.id.item_1);
				viewHolder.item_2=(TextView) convertView.findViewById(R.id.item_2);
				viewHolder.item_3=(TextView) convertView.findViewById(R.id.item_3);
				viewHolder.item_4=(TextView) convertView.findViewById(R.id.item_4);
				viewHolder.item_5=(TextView) convertView.findViewById(R.id.item_5);
				viewHolder.item_6=(TextView) convertView.findViewById(R.id.item_6);
				viewHolder.item_7=(TextView) convertView.findViewById(R.id.item_7);
				viewHolder.img_1=(ImageView) convertView.findViewById(R.id.img_1);
				viewHolder.img_2=(ImageView) convertView.findViewById(R.id.img_2);
				viewHolder.img_3=(ImageView) convertView.findViewById(R.id.img_3);
			
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The thumbnail is caught on its own, so a missing thumb does not stop the text fields
			// from being filled.
			try {
				DisplayImage.displayImage(mRecordData.getJSONObject(position).getString("thumb"), viewHolder.item_1);
			
			} catch (Exception e) {
		
			}			
			// A missing field stops filling at that point, and the rest of a recycled row keeps
			// its earlier values.
			try {
				viewHolder.item_2.setText(mRecordData.getJSONObject(position).getString("user"));	
				// Builds 第qishu期title, then title2 in full-width parentheses when it is non-empty;
				// qishu 5, title A and title2 B give 第5期A （B）.
				viewHolder.item_3.setText("第"+mRecordData.getJSONObject(position).getString("qishu")
						+"期"+mRecordData.getJSONObject(position).getString("title")
						+(StringUtils.isNotEmpty(mRecordData.getJSONObject(position).getString("title2"))?" （"+mRecordData.getJSONObject(position).getString("title2")+"）":""));	
				viewHolder.item_4.setText(mRecordData.getJSONObject(position).getString("sd_content"));	
				viewHolder.item_5.setText(mRecordData.getJSONObject(position).getString("sd_title"));	
				viewHolder.item_6.setText(mRecordData.getJSONObject(position).getString("sd_time"));	
				viewHolder.item_7.setText(mRecordData.getJSONObject(position).getString("sd_ping"));	
			
				// All three photo slots are hidden first, so a recycled row does not show an
				// earlier item's photos. Only the first three photos of the list are shown; any
				// more are skipped.
				viewHolder.img_1.setVisibility(View.INVISIBLE);
				viewHolder.img_2.setVisibility(View.INVISIBLE);
				viewHolder.img_3.setVisibility(View.INVISIBLE);
				JSONArray mPtList=mRecordData.getJSONObject(position).getJSONArray("sd_photolist");
				for(int i=0;i<mPtList.length();i++){
					if(i==0){
						viewHolder.img_1.setVisibility(View.VISIBLE);
						DisplayImage.displayImage(mPtList.getString(i), viewHolder.img_1);
					}else if(i==1){
						viewHolder.img_2.setVisibility(View.VISIBLE);
						DisplayImage.displayImage(mPtList.getString(i), viewHolder.img_2);
					}else if(i==2){
						viewHolder.img_3.setVisibility(View.VISIBLE);
						DisplayImage.displayImage(mPtList.getString(i), viewHolder.img_3);
					}
				}
			} catch (Exception e) {
		
			}				
			return convertView;
		}

		class ViewHolder {
			ImageView item_1;
			TextView item_2;
			TextView item_3;
			TextView item_4;
			TextView item_5;
			TextView item_6;
			TextView item_7;
			ImageView img_1;
			ImageView img_2;
			ImageView img_3;
			
		}
	}
}
