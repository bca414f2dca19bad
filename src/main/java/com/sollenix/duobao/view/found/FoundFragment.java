/*
 * Loads a paged list from the server as request 21001 and shows it in a ListView inside a
 * pull-to-refresh ScrollView. Pulling down asks for page 1 and pulling up asks for nThisPage. The
 * handler replaces data on page 1 and appends on later pages, then advances nThisPage. Replies go
 * through mLatestRequest, so only the newest request's reply is handled. Tapping a row passes data
 * and its position to gotoUrl, and the rotary button opens RotaryActivity.
 */
package com.sollenix.duobao.view.found;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sollenix.duobao.R;
import com.sollenix.duobao.controller.interfaces.ClientParams;
import com.sollenix.duobao.controller.interfaces.InterfaceUtil;
import com.sollenix.duobao.controller.interfaces.LatestRequest;
import com.sollenix.duobao.model.utils.DisplayImage;
import com.sollenix.duobao.model.utils.StringUtils;
import com.sollenix.duobao.view.Mess;
import com.sollenix.duobao.view.main.BaseSwitchFragment;
import com.sollenix.duobao.view.user.rotary.RotaryActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发现界面
 * 
 */
public class FoundFragment extends BaseSwitchFragment {

	PullToRefreshScrollView mScrollView;
	ListView mListView;
	/**
	 * Rows read by the adapter and by the item click handler; replaced on page 1, appended to on
	 * later pages.
	 */
	private JSONArray data;
	MyAdapter adapter;
	final int limit = 10;
	/**
	 * Next page to request; for example the first load asks for 1 and sets it to 2, then a pull up
	 * asks for 2 and sets it to 3.
	 */
	int nThisPage = 1;
	/**
	 * Hands on only the reply to the latest list request.
	 */
	LatestRequest mLatestRequest = new LatestRequest();
	/**
	 * The refresh is stopped first for every reply, and the null check covers replies that arrive
	 * before initView. A what or arg1 other than 1 shows msg.obj as a message.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				if(mScrollView!=null){
					mScrollView.onRefreshComplete();
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if (msg.what == 1) {
				if (msg.arg1 == 1) {
					if (msg.arg2 == 20000) {
						try {
							JSONObject mData = new JSONObject(msg.obj.toString());
							JSONArray json_list = mData.getJSONArray("slide");
							// Gathers each slide's img; an entry without img leaves a null in its
							// slot.
							String[] image=new String[json_list.length()];
							for (int i=0;i<json_list.length();i++) {
								JSONObject jsonObject = json_list.getJSONObject(i);
								try {
									image[i]=jsonObject.get("img").toString();
								} catch (Exception e) {
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (msg.arg2 == 21001) {
						try {
							// nThisPage is 1 only right after loadRecordList reset it, so this
							// reply starts the list over.
							if(nThisPage==1){
								data = StringUtils.parseString2Array(msg.obj.toString());
							}else{
								data = StringUtils.putJson2Array(data, msg.obj.toString());
							}
							// Advances only when the reply parsed; a failed parse throws first and
							// leaves the page unchanged, so the same page is requested again.
							nThisPage++;
							if (adapter == null) {
								adapter = new MyAdapter(getActivity());
								mListView.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					Mess.show(msg.obj.toString());
				}
			} else {
				Mess.show(msg.obj.toString());
			}
		}
	};

	/**
	 * An offset of 1 or less resets paging, so the reply replaces the list instead of appending to
	 * it.
	 */
	public void loadRecordList(int offset) {
		if (offset <= 1)
			nThisPage = 1;
		JSONObject arrData = null;
		try {
			arrData = new JSONObject();
			arrData.put("_page", offset);
			// Each page holds at most limit rows, which is 10.
			arrData.put("_limit", limit);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ClientParams params = new ClientParams(21001, arrData);
		// A reply to an earlier request still pending is dropped.
		InterfaceUtil.postServer(params, mLatestRequest.next(mHandler));
	}

	@Override
	protected View initView(LayoutInflater inflater,ViewGroup container) {
		View contentView = inflater.inflate(R.layout.fragment_found, container, false);
		((TextView) contentView.findViewById(R.id.text_tit)).setText("发现");
		contentView.findViewById(R.id.but_back).setVisibility(View.INVISIBLE);
		mScrollView = (PullToRefreshScrollView) contentView.findViewById(R.id.ScrollView_pull);
		mScrollView.setMode(Mode.BOTH);
		mListView = (ListView) contentView.findViewById(R.id.mListView);
		
		contentView.findViewById(R.id.found_rotary).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getTool().startActivity(RotaryActivity.class);
			}
		});
		
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				gotoUrl(data,position);
			}
		});

		mScrollView.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				loadRecordList(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				loadRecordList(nThisPage);
			}
		});
		return contentView;
	}
	
	@Override
	public void initData() {
		loadRecordList(1);
	}
	
	/**
	 * 发现列表适配器
	 * 
	 */
	private class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data.length();
		}

		@Override
		public Object getItem(int position) {
			Object o=null;
			try {
				o=data.get(position);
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
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			// A view is inflated only when none is passed in, and its holder rides on the view's
			// tag for reuse.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_found_news_list, null);

				viewHolder.item_1 = (ImageView) convertView.findViewById(R.id.item_1);
				viewHolder.item_2 = (TextView) convertView.findViewById(R.id.item_2);
				viewHolder.item_3 = (TextView) convertView.findViewById(R.id.item_3);
				viewHolder.item_4 = (TextView) convertView.findViewById(R.id.item_4);
				viewHolder.item_5 = (TextView) convertView.findViewById(R.id.item_5);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			try {
				DisplayImage.displayImage(data.getJSONObject(position).get("img").toString(), viewHolder.item_1);
				viewHolder.item_2.setText(data.getJSONObject(position).get("title").toString());
				viewHolder.item_3.setText(data.getJSONObject(position).get("content").toString());
				String sAd=data.getJSONObject(position).get("ad").toString();
				// Both branches set visibility because a reused view may still show the label from
				// an earlier row; INVISIBLE keeps the label's space in the layout.
				if(!StringUtils.isEmpty(sAd)){
					viewHolder.item_4.setVisibility(View.VISIBLE);
					viewHolder.item_4.setText(data.getJSONObject(position).get("ad").toString());
				}else{
					viewHolder.item_4.setVisibility(View.INVISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		class ViewHolder {
			ImageView item_1;
			TextView item_2;
			TextView item_3;
			TextView item_4;
			TextView item_5;
		}
	}
	
}
