/*
 * Shows one shared-order post: header fields and a photo list come from the JSON in data_, and a
 * paged comment list sits below with a box for adding comments. Every server call goes through
 * InterfaceUtil.postServer with a numeric request code, and every reply comes back to mHandler,
 * which switches on that code in msg.arg2. 21031 returns fresh post data, 21028 returns a page of
 * comments and 21030 confirms a new comment. onResume and onNewIntent re-read data_ from the
 * launching context, redraw the header and reload comment page 1, so data_ must be set before any
 * request is built.
 */
package com.sollenix.duobao.view.bask;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sollenix.duobao.R;
import com.sollenix.duobao.controller.interfaces.ClientParams;
import com.sollenix.duobao.controller.interfaces.InterfaceUtil;
import com.sollenix.duobao.controller.interfaces.LatestRequest;
import com.sollenix.duobao.model.ui.dialog.LoadingDialog;
import com.sollenix.duobao.model.ui.dialog.RuningDialog;
import com.sollenix.duobao.model.utils.DisplayImage;
import com.sollenix.duobao.model.utils.StringUtils;
import com.sollenix.duobao.view.Mess;
import com.sollenix.duobao.view.P2pActivity;
import com.sollenix.duobao.view.lists.ProjectInfoActivity;
import com.sollenix.duobao.view.main.LoginActivity;
import com.sollenix.duobao.view.main.ZoneActivity;
import com.sollenix.duobao.view.p2pApp;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaskInfoActivity extends P2pActivity {
	private EditText bask_talk;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_bask_info);
		this.setTit("晒单详细");
		// mImgListView holds the post's photos and mTalkListView its comments; each gets its
		// adapter only once its data has arrived.
		mImgListView = (ListView) findViewById(R.id.mListView);
		mTalkListView = (ListView) findViewById(R.id.mListView2);
		mTalkListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				try {
					JSONObject mData = new JSONObject();
					// The clicked item is a comment JSONObject from arrTalkData; it is parsed
					// again from its text to read the commenter's id, and any failure just leaves
					// the click without effect.
					mData.put("uid", new JSONObject(arg0.getItemAtPosition(arg2).toString()).getString("sdhf_userid"));
					getTool().startActivity(ZoneActivity.class, mData);
				} catch (Exception e) {
				}
			}
		});
		bask_talk = (EditText) findViewById(R.id.bask_talk);
		findViewById(R.id.bask_talk_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				addTalk();
			}
		});
		// Opens the product page for the post's sd_shopid, read from whatever data_ holds at click
		// time.
		findViewById(R.id.but_winner_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					JSONObject mData = new JSONObject();
					mData.put("id", data_.getString("sd_shopid") );
					getTool().startActivity(ProjectInfoActivity.class, mData);
				} catch (Exception e) {
				}
			}
		});
		// Tapping the winner's picture opens that user's zone page, keyed by sd_userid.
		findViewById(R.id.but_winner_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					JSONObject mData = new JSONObject();
					mData.put("uid", data_.getString("sd_userid") );
					getTool().startActivity(ZoneActivity.class, mData);
				} catch (Exception e) {
				}
			}
		});
		
		// In BOTH mode, pulling down restarts the comments from page 1 and pulling up asks for
		// page nThisPage, the next page not yet loaded.
		mScrollView = (PullToRefreshScrollView) findViewById(R.id.ScrollView_pull);
        mScrollView .setMode(PullToRefreshBase.Mode.BOTH);
        mScrollView .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				loadRecordList(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				loadRecordList(nThisPage);
			}
        });
	}
	
	
	/**
	 * Guests are sent to the login screen instead of posting. Blank text is refused and focus
	 * returns to the box. Otherwise it sends user id, password, post id and text as request 21030.
	 */
	public void addTalk(){
		if(!p2pApp.getApp().getUserInfo().isLogin()){
			Mess.show("请先登录！");
			getTool().startActivity(LoginActivity.class);
		}else{
			JSONObject arrData = null;
			String sContent = bask_talk.getText().toString();
			if(!StringUtils.isNotEmpty(sContent)){
				Mess.show("评论内容不得为空！");
				bask_talk.requestFocus();
				return;
			}
			try {
				arrData = new JSONObject();
				arrData.put("_uid", p2pApp.getApp().getUserInfo().getUserID());
				arrData.put("_password", p2pApp.getApp().getUserInfo().getUserPassWord());
				arrData.put("_bask_id", data_.get("sd_id").toString() );
				arrData.put("_content", sContent );
			} catch (Exception e) {
			}
			ClientParams params = new ClientParams(21030, arrData);
			InterfaceUtil.postServer(params, mHandler);
			// The dialog is closed by mHandler on the next reply it handles, whichever request
			// that reply answers.
			mDialog = LoadingDialog.getLoadingDialog(this, "加载中");
			mDialog.show();  
		}
	}
	
	
	/**
	 * Asks for the post's current data (21031) so the header and counts can be redrawn from the
	 * server instead of the launch data.
	 */
	public void refreshInfo(){
		JSONObject arrData = null;
		try {
			arrData = new JSONObject();
			arrData.put("_bask_id", data_.get("sd_id").toString() );
		} catch (Exception e) {
		}
		ClientParams params = new ClientParams(21031, arrData);
		InterfaceUtil.postServer(params, mHandler);
	}
	
	
	/**
	 * Requests one page of limit comments for the post. An offset of 1 or less resets nThisPage to
	 * 1 and also refreshes the post data. The handler then replaces the list rather than appending
	 * to it.
	 */
	public void loadRecordList(int offset){
		if(offset<=1) {
			nThisPage = 1;
			refreshInfo();
		}
		JSONObject arrData = null;
		try {
			arrData = new JSONObject();
			arrData.put("_bask_id", data_.get("sd_id").toString() );
			arrData.put("_page", offset);
			arrData.put("_limit", limit);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Example: with pages 1 and 2 loaded, nThisPage is 3. Pulling down first sends page 1, and
		// a pending page-2 reply is then ignored, so it is not appended to the new first page.
		ClientParams params = new ClientParams(21028, arrData);
		// A reply to an earlier request still pending is dropped.
		InterfaceUtil.postServer(params, mLatestRequest.next(mHandler));
	}
	
	

	public void onClick(View arg0) {
		
	}
	
	
	/**
	 * The post being shown. It is set from the launch context on resume or new intent, then
	 * replaced by each 21031 reply, whose sd_id feeds later requests.
	 */
	private JSONObject data_;
	@Override
	public void onResume() { 
		super.onResume();
		refreshIntentData();
	}
	private void refreshIntentData(){
		getIntentData();
		refreshPrpject();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		refreshIntentData();
	}
	

	private void getIntentData(){
		data_ = getTool().getContextJson();
		if(data_ == null){
		}
	}
	

	ListView mImgListView;
	ListView mTalkListView;
	private JSONArray arrImgData;
	private JSONArray arrTalkData;
	/**
	 * Each field sits in its own try block, so a missing or null key leaves only that view
	 * unchanged. The photo adapter is built only if sd_photolist is present.
	 */
	private void refreshBask(){
		try {
			getTool().setText(R.id.but_bask_title, data_.get("sd_title").toString());
		} catch (Exception e) {
		}
		try {
			getTool().setText(R.id.but_product_title, Html.fromHtml("获得商品：<font color='#56a4f2'>"+data_.get("title").toString()+"</font>"));
		} catch (Exception e) {
		}
		try {
			DisplayImage.displayImage(data_.get("thumb").toString(), (ImageView) findViewById(R.id.but_winner_img));
		} catch (Exception e) {
		}
		try {
			getTool().setText(R.id.but_winner_nums, Html.fromHtml("本期参与：<font color='#db3652'>"+data_.get("winner_nums").toString()+"</font>人次"));
		} catch (Exception e) {
		}
		try {
			getTool().setText(R.id.but_winner_user, data_.get("user").toString());
		} catch (Exception e) {
		}
		try {
			getTool().setText(R.id.but_bask_time, data_.get("sd_time").toString());
		} catch (Exception e) {
		}
		try {
			getTool().setText(R.id.but_bask_content, data_.get("sd_content").toString());
		} catch (Exception e) {
		}
		try {
			getTool().setText(R.id.but_winner_time, "揭晓时间："+data_.get("q_end_time").toString());
		} catch (Exception e) {
		}
		try {
			getTool().setText(R.id.but_winner_code, Html.fromHtml("幸运号码：<font color='#db3652'>"+data_.get("q_user_code").toString()+"</font>"));
		} catch (Exception e) {
		}
		try {
			getTool().setText(R.id.bask_talk_nums, data_.get("sd_ping").toString());
		} catch (Exception e) {
		}
		//图片展示
		try {
			// getJSONArray throws when the key is absent, so the adapter is never created with a
			// null arrImgData.
			arrImgData = data_.getJSONArray("sd_photolist");
			mImgAdapter = new ImgAdapter(BaskInfoActivity.this);
			mImgListView.setAdapter(mImgAdapter);
		} catch (Exception e) {
		}
	}
	
	
	/**
	 * Draws what data_ already holds, then loads comment page 1, which itself also asks for fresh
	 * post data.
	 */
	private void refreshPrpject(){
		refreshBask();
		loadRecordList(1);
		refreshInfo();
		
	}
	

	

	//Img Start
	ImgAdapter mImgAdapter;
	/**
	 * Reads arrImgData, which holds image URLs as strings, one row per photo. Recycled rows keep
	 * their ImageView in the tag.
	 */
	private class ImgAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		class ViewHolder {
			ImageView item_img;
		}

		public ImgAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return arrImgData.length();
		}
		@Override
		public Object getItem(int position) {
			Object it = null;
			try {
				it = arrImgData.get(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return it;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_bask_img_list, null);
				viewHolder.item_img = (ImageView) convertView.findViewById(R.id.item_img);
					
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			try {
				DisplayImage.displayImage(arrImgData.getString(position), viewHolder.item_img);
			} catch (Exception e) {
			}
			return convertView;
		}
		
	}
	
	//Img End
	
	
	
	//Talk Start
	TalkAdapter mTalkAdapter;
	/**
	 * Reads arrTalkData directly, so notifyDataSetChanged after arrTalkData is replaced or
	 * extended shows the new rows. Each row shows the commenter's image, name, time and text.
	 */
	private class TalkAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		class ViewHolder {
			ImageView item_1;
			TextView item_2;
			TextView item_3;
			TextView item_4;
		}

		public TalkAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return arrTalkData.length();
		}
		@Override
		public Object getItem(int position) {
			Object it = null;
			try {
				it = arrTalkData.get(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return it;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_bask_info_talks, null);
				viewHolder.item_1 = (ImageView) convertView.findViewById(R.id.item_1);
				viewHolder.item_2 = (TextView) convertView.findViewById(R.id.item_2);
				viewHolder.item_3 = (TextView) convertView.findViewById(R.id.item_3);
				viewHolder.item_4 = (TextView) convertView.findViewById(R.id.item_4);
					
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			try {
				DisplayImage.displayImage(arrTalkData.getJSONObject(position).getString("sdhf_img"), viewHolder.item_1);
			} catch (Exception e) {
			}
			try {
				viewHolder.item_2.setText(arrTalkData.getJSONObject(position).getString("sdhf_username"));
				viewHolder.item_3.setText(arrTalkData.getJSONObject(position).getString("sdhf_time"));
				viewHolder.item_4.setText(arrTalkData.getJSONObject(position).getString("sdhf_content"));
			} catch (Exception e) {
			}
			return convertView;
		}
		
		
		
	}
	
	//Talk End
	
	
	final int limit = 10;
	/**
	 * The next comment page to request. It starts at 1, goes up by one after each 21028 reply, and
	 * is reset to 1 by loadRecordList when the offset is 1 or less.
	 */
	int nThisPage = 1;
	/**
	 * Hands on only the reply to the latest list request.
	 */
	LatestRequest mLatestRequest = new LatestRequest();
	PullToRefreshScrollView mScrollView;
	RuningDialog mDialog=null;
	/**
	 * Runs on the main thread, so replies are handled one at a time after the requesting method
	 * has returned. Every reply first ends any refresh animation and closes the dialog.
	 */
	Handler mHandler = new Handler(){  
        @Override
		public void handleMessage(android.os.Message msg) {
        	if(mDialog!=null) mDialog.dismiss();
        	super.handleMessage(msg);
        	try {
        		mScrollView .onRefreshComplete();
        		// what or arg1 other than 1 makes msg.obj a message to show rather than data, and
        		// the reply is not processed further.
        		if(msg.what!=1) { Mess.show(msg.obj.toString());return; }
    			if(msg.arg1!=1) { Mess.show(msg.obj.toString());return; }
    			switch (msg.arg2) {
				case 21031:
					try {
						data_ = new JSONObject(msg.obj.toString());
						refreshBask();
					} catch (Exception e) {
					}
					break;
				case 21028:
					// On page 1 the reply replaces the list, and on later pages it is appended.
					// Example: page 1 gives 10 items and nThisPage becomes 2; a pull up fetches
					// page 2, giving 20 items, and nThisPage becomes 3.
					if(nThisPage==1) arrTalkData = StringUtils.parseString2Array(msg.obj.toString());
					else arrTalkData = StringUtils.putJson2Array(arrTalkData, msg.obj.toString());
    				nThisPage++;
    				// The adapter is created on the first page reply. Later replies only notify
    				// it, because it reads arrTalkData on each call.
    				if(mTalkAdapter==null){
    					mTalkAdapter = new TalkAdapter(BaskInfoActivity.this);
    					mTalkListView.setAdapter(mTalkAdapter);
    				}else{
    					mTalkAdapter.notifyDataSetChanged();
    				}
					break;
				// After a comment is added, the box is cleared and the comments restart at page 1,
				// so the new comment and the updated count from the post data both show.
				case 21030:
					Mess.show("添加评论成功");
					bask_talk.setText("");
					loadRecordList(1);
					refreshInfo();
					break;
				default:
					break;
				}
            }catch (Exception e) { e.printStackTrace(); }
        }
    };

}
