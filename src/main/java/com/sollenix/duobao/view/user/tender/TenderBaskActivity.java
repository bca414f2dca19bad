/*
 * Lists the signed-in user's bask entries in a pull-to-refresh list split by two radio tabs, and
 * fetches them page by page with request code 21027. Every load goes through loadData, which turns
 * the checked tab into _type and posts the user's id, password, page and limit. The reply comes
 * back on mHandler, which replaces or extends the shared data array and then creates or refreshes
 * MyAdapter. MyAdapter reads data and the checked tab on every getView, so both must be current
 * before the list is redrawn. Tab changes, pull-down and onResume restart at page 1, while pull-up
 * asks for nThisPage.
 */
package com.sollenix.duobao.view.user.tender;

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
import android.widget.RadioGroup;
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
import com.sollenix.duobao.view.bask.BaskInfoActivity;
import com.sollenix.duobao.view.main.LoginActivity;
import com.sollenix.duobao.view.p2pApp;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class TenderBaskActivity extends P2pActivity{

	PullToRefreshListView pullToRefresh;
	RadioGroup home_top_menu;
	
	MyAdapter adapter;
	
	/**
	 * Rows of the current tab, assigned only by mHandler or cleared on a tab change. getCount
	 * reads its length, so the adapter must not exist before the first successful reply assigns
	 * it.
	 */
	private JSONArray data;
	
	final int limit = 10;
	/**
	 * Page the next pull-up requests. Any loadData(1) resets it to 1, and only a successful reply
	 * increments it, so after a failed reply the next pull-up asks for the same page again.
	 */
	int nThisPage = 1; //当前页
	/**
	 * Hands on only the reply to the latest list request.
	 */
	LatestRequest mLatestRequest = new LatestRequest();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_tender_bask);
		
		home_top_menu = (RadioGroup) findViewById(R.id.home_top_menu);
		home_top_menu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Clearing the rows first keeps the old tab's entries from being drawn with the
				// new tab's layout while page 1 of the new tab loads.
				if (adapter != null) {
					data = new JSONArray();
					adapter.notifyDataSetChanged();
				}
				loadData(1);
			}
		});
		
		setTit("我的晒单");
		init();
	}
	
	@Override
	public void onResume(){
		super.onResume();	
		// Runs on every return to the screen, so the list is reloaded from page 1 each time.
		// Without a login the screen closes and the login screen opens instead.
		if (p2pApp.getApp().getUserInfo().isLogin()){
			loadData(1);
		}else{
			Mess.show("请先登录！");
			getTool().startActivity(LoginActivity.class);
		    finish();
		}
	}
	
	public void init(){
		pullToRefresh = (PullToRefreshListView) findViewById(R.id.ScrollView_pull);
		// BOTH lets pull-down reload the list and pull-up fetch the next page.
		pullToRefresh.setMode(PullToRefreshBase.Mode.BOTH);
		PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				loadData(1);
			}
			
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Example: after page 1 succeeds, nThisPage is 2, so this requests page 2 and the
				// reply is appended; nThisPage then becomes 3.
				loadData(nThisPage);
			}
		};
		pullToRefresh.setOnRefreshListener(mOnRefreshListener2);
		
		pullToRefresh.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try{
					// The row's JSONObject is rebuilt from its text form. Any parse or launch
					// failure is ignored, and nothing opens.
					JSONObject mData = new JSONObject(parent.getItemAtPosition(position).toString());
					// Rows of tab 1 open the detail screen and rows of any other tab open the add
					// screen; each screen receives the row's data.
					getTool().startActivity(
							home_top_menu.getCheckedRadioButtonId() == R.id.home_top_menu_1 ? BaskInfoActivity.class : TenderBaskAddActivity.class
							, mData
					 );
				}catch(Exception e){
				}
			}
		});
	}
	
	public void loadData(int offset){

		// Any offset of 1 or less restarts paging, so mHandler replaces data instead of appending
		// to it.
		if (offset <= 1){
			nThisPage = 1;
		}
		
		// Stays 0 when neither tab is checked.
		int nType = 0;
		switch(home_top_menu.getCheckedRadioButtonId()){
			case R.id.home_top_menu_1: nType = 1; break;
			case R.id.home_top_menu_2: nType = 2; break;
		}
		
		JSONObject arrData = null;
		try {
			arrData = new JSONObject();
	    	arrData.put("_uid", p2pApp.getApp().getUserInfo().getUserID());
	    	arrData.put("_password", p2pApp.getApp().getUserInfo().getUserPassWord());
	    	arrData.put("_type", nType);
	    	arrData.put("_page", offset);
	    	arrData.put("_limit", limit);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
		ClientParams params = new ClientParams(21027, arrData);
		// A reply to an earlier request still pending is dropped.
		InterfaceUtil.postServer(params, mLatestRequest.next(mHandler));
	}
	
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			
			// Stops the refresh spinner for every reply, failures included, before the result is
			// examined.
			pullToRefresh.onRefreshComplete();
			
			switch(msg.what){
			case 1:
				switch(msg.arg1){
				case 1:
					try {
						// Page 1 replaces the list; later pages are merged onto the existing
						// array.
						if (nThisPage == 1){
							data = StringUtils.parseString2Array(msg.obj.toString());
						}else{
							data = StringUtils.putJson2Array(data, msg.obj.toString());
						}
						
						nThisPage++;
						
						// The adapter is built on the first successful reply, after data has been
						// assigned, because getCount reads data.length().
						if (adapter == null){
							adapter = new MyAdapter(TenderBaskActivity.this);
							ViewUtils.setLoadingLable(TenderBaskActivity.this, pullToRefresh);
							pullToRefresh.setAdapter(adapter);
						}else{
							adapter.notifyDataSetChanged();
						}
						
					} catch (Exception e) {
						
					}
	                break;
				default:
					Mess.show(msg.obj.toString());
				}
				break;
			default:
				Mess.show(msg.obj.toString());
			}
		}
	};
		
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}
		
		/**
		 * The row count follows data directly, so any change to data is shown only after
		 * notifyDataSetChanged.
		 */
		public int getCount() {return  data.length();}
		public Object getItem(int position) {
			try{
				return data.get(position);
			}catch(Exception e){
				e.printStackTrace();
				return null;
			}
		}
		/**
		 * Every row reports id 0; the click handler works from the position alone.
		 */
		public long getItemId(int position) {return 0;}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if ((convertView == null)) {
				viewHolder = new ViewHolder();
				convertView = this.mInflater.inflate(R.layout.item_tender_bask, null);
				
				viewHolder.project_1 = convertView.findViewById(R.id.project_1);
				viewHolder.project_2 = convertView.findViewById(R.id.project_2);
				
				//公用
				viewHolder.item_1 = (ImageView)convertView.findViewById(R.id.item_1);
				
				viewHolder.item_2 = (TextView)convertView.findViewById(R.id.item_2);
				viewHolder.item_3 = (TextView)convertView.findViewById(R.id.item_3);
				viewHolder.item_4 = (TextView)convertView.findViewById(R.id.item_4);
				viewHolder.item_5 = (TextView)convertView.findViewById(R.id.item_5);
				viewHolder.item_6 = (TextView)convertView.findViewById(R.id.item_6);
				viewHolder.item_7 = (TextView)convertView.findViewById(R.id.item_7);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			try{
				JSONObject data_ = data.getJSONObject(position);																				
				
				// The checked tab is read at draw time, so each row follows whichever tab is
				// selected when it is drawn.
				boolean nGet = (home_top_menu.getCheckedRadioButtonId() == R.id.home_top_menu_1);
				
				//公用
				DisplayImage.displayImage(data_.get("img") + "", viewHolder.item_1);
				// Both sections are set on every bind, because a recycled row may still show the
				// other tab's section.
				viewHolder.project_1.setVisibility(nGet ? View.VISIBLE : View.GONE);
				viewHolder.project_2.setVisibility(!nGet ? View.VISIBLE : View.GONE);
				
				if (nGet){ //已发布
					viewHolder.item_3.setText(data_.get("sd_title") + "");
					viewHolder.item_4.setText(data_.get("sd_content") + "");
					viewHolder.item_5.setText(data_.get("sd_time") + "");
				}else{//待发布
					viewHolder.item_2.setText("第(" + data_.get("qishu") + ")期 " + data_.get("title"));
					viewHolder.item_6.setText(data_.get("q_user_code") + "");
					viewHolder.item_7.setText(data_.get("q_end_time") + "");
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
		
		class ViewHolder {
			View project_1;
			View project_2;
			
			//公用
			ImageView item_1;
			
			TextView item_2;
			TextView item_3;
			TextView item_4;
			TextView item_5;
			TextView item_6;
			TextView item_7;
		}

	}	
}
