/*
 * Shows one user's profile header and three paged record lists picked by a radio tab bar, with all
 * server replies handled by one Handler. On each resume it reads the user from the context JSON,
 * fills the header, requests full user details and reloads page 1 of the checked tab. loadData
 * posts a paged request whose method code marks the tab. mHandler checks that code against the tab
 * still checked, then either installs a new adapter for that tab with fresh rows (page 1) or
 * appends rows, and then advances nThisPage. The three inner adapters all read the outer data
 * field, so replacing that field and notifying redraws the list.
 */
package com.sollenix.duobao.view.main;

import android.content.Context;
import android.content.Intent;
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
import android.widget.ProgressBar;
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
import com.sollenix.duobao.view.lists.ProjectInfoActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soulrelay.uploadpic.view.RoundedImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人大厅
 */
public class ZoneActivity extends P2pActivity implements View.OnClickListener {

	RadioGroup home_top_menu;
	PullToRefreshListView pullToRefresh;
	/**
	 * Whichever inner adapter the last page-1 reply installed; null until the first list reply is
	 * handled.
	 */
	BaseAdapter mRecordAdapter;
	
	private TextView but_nickname;
	private RoundedImageView but_headpic_img;
	private TextView but_point;
	
	
	/**
	 * Rows of the current tab, shared by all three adapters: replaced on page 1 and extended on
	 * later pages.
	 */
	private JSONArray data;
	/**
	 * User fields from the intent context, later replaced by the details reply; refreshUserData
	 * reads them.
	 */
	private JSONObject data_;
	final int limit = 10;
	/**
	 * Page that pull-up requests next; loadData resets it to 1 for page 1 and mHandler increments
	 * it after each list reply it handles.
	 */
	int nThisPage = 1;
	/**
	 * Hands on only the reply to the latest list request.
	 */
	LatestRequest mLatestRequest = new LatestRequest();
	/**
	 * Set by getIntentData; 0 after a parse failure, which makes refreshIntentData close the
	 * screen.
	 */
	private int uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zone);
		
		home_top_menu = (RadioGroup) findViewById(R.id.home_top_menu);
		// Switching tabs restarts the list so rows of one tab are never shown through another
		// tab's adapter.
		home_top_menu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 清空适配器
				if (mRecordAdapter != null) {
					// Blanks the visible list while the new tab loads; skipped before any adapter
					// exists, since nothing is shown yet.
					data = new JSONArray();
					mRecordAdapter.notifyDataSetChanged();
				}

				// Page 1 resets nThisPage, so the reply builds a fresh adapter of the new tab's
				// type instead of appending.
				loadData(1);
			}
		});

		pullToRefresh = (PullToRefreshListView) findViewById(R.id.ScrollView_pull);
		ViewUtils.setLoadingLable(this, pullToRefresh);
		// BOTH enables pull-down, which restarts at page 1, and pull-up, which asks for the next
		// page.
		pullToRefresh.setMode(PullToRefreshBase.Mode.BOTH);
		// 设置刷新事件
		PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Example: the first reply leaves nThisPage at 2, so pull-up asks for page 2; once
				// that reply is appended, the next pull-up asks for page 3.
				loadData(nThisPage);
			}
		};
		pullToRefresh.setOnRefreshListener(mOnRefreshListener2);

		// 设置点击事件
		AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 跳转到某个界面
				try {
					// The clicked row's JSON text is parsed back into an object, which becomes the
					// next screen's data.
					JSONObject mData = new JSONObject(parent.getItemAtPosition(position).toString());
					// Rows of the third tab open BaskInfoActivity; rows of every other tab open
					// ProjectInfoActivity.
					getTool().startActivity(
									home_top_menu.getCheckedRadioButtonId() == R.id.home_top_menu_3 ? BaskInfoActivity.class
											: ProjectInfoActivity.class, mData);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		pullToRefresh.setOnItemClickListener(mItemClickListener);

		but_nickname = (TextView) findViewById(R.id.but_nickname);
		but_headpic_img = (RoundedImageView) findViewById(R.id.but_headpic_img);
		but_point = (TextView) findViewById(R.id.but_point);
		setTit("个人中心");
	}

	// 加载数据
	public void loadData(int page) {
		// Any page at or below 1 restarts paging, so mHandler replaces the rows instead of
		// appending to them.
		if (page <= 1) nThisPage = 1;
		int nType = 0;
		int nMethod = 0;
		// 判断选择哪个
		switch (home_top_menu.getCheckedRadioButtonId()) {
			case R.id.home_top_menu_1:
				nType = 0;
				nMethod = 21024;
				break;
			case R.id.home_top_menu_2:
				nType = 1;
				nMethod = 21026;
				break;
			case R.id.home_top_menu_3:
				nMethod = 21027;
				nType = 1;
				break;
		}

		// Request body: the shown user's id, the tab's type, the page and the fixed page size of
		// 10.
		JSONObject arrData = null;
		try {
			arrData = new JSONObject();
			arrData.put("_uid", uid);
			arrData.put("_type", nType);
			arrData.put("_page", page);
			arrData.put("_limit", limit);
		} catch (Exception e) {
			e.printStackTrace();
		}

		ClientParams params = new ClientParams(nMethod, arrData);
		// A reply to an earlier request still pending is dropped.
		InterfaceUtil.postServer(params, mLatestRequest.next(mHandler));
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshIntentData();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent); // onResume, which always follows, shows it
	}

	private void getIntentData() {
		// If the context has no JSON, uid keeps its previous value; a missing or non-numeric "uid"
		// sets it to 0.
		data_ = getTool().getContextJson();
		if (data_ != null) {
			try {
				uid = Integer.parseInt(data_.get("uid").toString());
			} catch (Exception e) {
				uid = 0;
			}
		}
	}

	// 刷新个人信息
	private void refreshUserData() {
		// Each field has its own try, so a missing "user", "jingyan" or "img" key leaves only that
		// view unchanged.
		try {
			but_nickname.setText(data_.getString("user"));
		} catch (JSONException e1) {
		}
		try {
			but_point.setText(data_.getString("jingyan"));
		} catch (JSONException e1) {
		}
		try {
			DisplayImage.displayImage(data_.get("img").toString(), but_headpic_img, 0, 0);
		} catch (Exception e) {
		}
	}
	/**
	 * Does nothing unless uid is positive; the body carries the id under "_userid".
	 */
	public void getUserInfo(int nMethod){
		if (uid > 0) {
			JSONObject arrData = null;
			try {
				arrData = new JSONObject();
				arrData.put("_userid", uid);
			} catch (Exception e) {
			}

			ClientParams params = new ClientParams(nMethod,arrData);
			// Posted straight to mHandler, not through mLatestRequest, so this reply is not tied
			// to the latest list request.
			InterfaceUtil.postServer(params, mHandler);
		}
	}
	/**
	 * Runs from onResume (also after onNewIntent), so each entry shows the intent's user fields at
	 * once, then asks the server for full details and reloads page 1 of the current tab.
	 */
	private void refreshIntentData() {
		// The intent fields fill the header at once; the details reply later overwrites data_ and
		// fills the header again.
		getIntentData();
		// 如果用户id存在
		if (uid > 0) {
			// 重新加载用户数据
			refreshUserData();
			// 查询用户详情
			getUserInfo(21033);
			// 重新加载数据
			loadData(1);
		} else {
			// A missing or unparseable uid ends the screen here, so no request is ever sent with
			// uid 0.
			Mess.show("错误的用户id");
			finish();
		}
	}
	
	
	
	/**
	 * Every reply first ends the pull-to-refresh spinner, including error replies and user-detail
	 * replies.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 刷新控件完成
			pullToRefresh.onRefreshComplete();

			super.handleMessage(msg);

			// Only a message with what == 1 and arg1 == 1 counts as success. Every other message
			// shows msg.obj as text.
			if (msg.what == 1) {
				if (msg.arg1 == 1) {
					switch (msg.arg2) {
						// 第一个选项
						case 21024:
							// A reply for a tab that is no longer checked is dropped, so its rows
							// never reach another tab's adapter.
							if (home_top_menu.getCheckedRadioButtonId() != R.id.home_top_menu_1) break;
							try {
								// On page 1 a new adapter is set, since the previous one may
								// belong to another tab. Later pages append to data and notify the
								// existing adapter.
								if (nThisPage == 1) {
									data = StringUtils.parseString2Array(msg.obj.toString());
									mRecordAdapter = new RecordAdapter(ZoneActivity.this);
									pullToRefresh.setAdapter(mRecordAdapter);
								} else {
									data = StringUtils.putJson2Array(data, msg.obj.toString());
									mRecordAdapter.notifyDataSetChanged();
								}
								// Reached only when parsing succeeds; a failed parse leaves
								// nThisPage as it was, so the same page is asked for again.
								nThisPage++;
							} catch (Exception e) {
							}
							break;
						// 第二个选项
						case 21026:
							if (home_top_menu.getCheckedRadioButtonId() != R.id.home_top_menu_2) break;

							try {
								if (nThisPage == 1) {
									data = StringUtils.parseString2Array(msg.obj.toString());
									mRecordAdapter = new GetAdapter(ZoneActivity.this);
									pullToRefresh.setAdapter(mRecordAdapter);
								} else {
									data = StringUtils.putJson2Array(data, msg.obj.toString());
									mRecordAdapter.notifyDataSetChanged();
								}
								nThisPage++;
							} catch (Exception e) {
							}

							break;
						// 第三个选项
						case 21027:
							if (home_top_menu.getCheckedRadioButtonId() != R.id.home_top_menu_3) break;

							try {
								if (nThisPage == 1) {
									data = StringUtils.parseString2Array(msg.obj.toString());
									mRecordAdapter = new BaskAdapter(ZoneActivity.this);
									pullToRefresh.setAdapter(mRecordAdapter);
								} else {
									data = StringUtils.putJson2Array(data, msg.obj.toString());
									mRecordAdapter.notifyDataSetChanged();
								}
								nThisPage++;
							} catch (Exception e) {
							}
							break;
						case 21033:// 通过id查看用户信息
							try {
								// Full user details replace the intent fields and refresh the
								// header. This reply does not depend on the checked tab.
								data_ = new JSONObject(msg.obj.toString());
								refreshUserData();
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

	@Override
	public void onClick(View v) {
	}
	
	
	/**
	 * 在列表中显示的 晒单 项目
	 */
	private class BaskAdapter extends BaseAdapter {
		/**
		 * Inflater of the activity context. The rows themselves are read from the outer data field
		 * at draw time.
		 */
		private LayoutInflater mInflater;

		public BaskAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Reads the outer field, so a new or longer array shows after notifyDataSetChanged
			// without rebuilding this adapter.
			return data.length();
		}

		@Override
		public Object getItem(int position) {
			// Returns null when the position has no row; onItemClick then throws and logs inside
			// its try.
			try {
				return data.get(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			// All rows report id 0; clicks use the position, not the id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// The row layout is inflated once per recycled view, and its child views are cached in
			// the holder stored as the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_tender_bask, null);
				holder.project_1 = convertView.findViewById(R.id.project_1);
				holder.project_2 = convertView.findViewById(R.id.project_2);
				holder.item_1 = (ImageView) convertView.findViewById(R.id.item_1);
				holder.item_2 = (TextView) convertView.findViewById(R.id.item_2);
				holder.item_3 = (TextView) convertView.findViewById(R.id.item_3);
				holder.item_4 = (TextView) convertView.findViewById(R.id.item_4);
				holder.item_5 = (TextView) convertView.findViewById(R.id.item_5);
				holder.item_6 = (TextView) convertView.findViewById(R.id.item_6);
				holder.item_7 = (TextView) convertView.findViewById(R.id.item_7);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				// This local shadows the outer data_ field; it holds only this row.
				JSONObject data_ = data.getJSONObject(position);
				boolean nGet = true;
				DisplayImage.displayImage(data_.get("img").toString(), holder.item_1);
				holder.project_1.setVisibility(nGet ? View.VISIBLE : View.GONE);
				holder.project_2.setVisibility(!nGet ? View.VISIBLE : View.GONE);
				if (nGet) {
					// 晒单标题
					holder.item_3.setText(data_.get("sd_title").toString());
					// 晒单内容
					holder.item_4.setText(data_.get("sd_content").toString());
					// 晒单时间
					holder.item_5.setText(data_.get("sd_time").toString());
				} else {
					// 物品期数，名称
					holder.item_2.setText("第(" + data_.get("qishu").toString() + ")期 " + data_.get("title").toString());
					holder.item_6.setText(data_.get("q_user_code").toString());
					holder.item_7.setText(data_.get("q_end_time").toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		class ViewHolder {
			View project_1, project_2;
			ImageView item_1;
			TextView item_2, item_3, item_4, item_5, item_6, item_7;
		}
	}

	/**
	 * 在列表中显示的 中奖记录 项目
	 */
	private class GetAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public GetAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Same shared rows as the other adapters; only the row layout and the fields shown
			// differ.
			return data.length();
		}

		@Override
		public Object getItem(int position) {
			try {
				return data.get(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				// Rows of the second tab use their own layout, with extra text views item_8 and
				// item_9.
				convertView = mInflater.inflate(R.layout.item_tender_get, null);
				holder.project_1 = convertView.findViewById(R.id.project_1);
				holder.project_2 = convertView.findViewById(R.id.project_2);
				holder.item_1 = (ImageView) convertView.findViewById(R.id.item_1);
				holder.item_2 = (TextView) convertView.findViewById(R.id.item_2);
				holder.item_3 = (TextView) convertView.findViewById(R.id.item_3);
				holder.item_4 = (TextView) convertView.findViewById(R.id.item_4);
				holder.item_5 = (TextView) convertView.findViewById(R.id.item_5);
				holder.item_6 = (TextView) convertView.findViewById(R.id.item_6);
				holder.item_7 = (TextView) convertView.findViewById(R.id.item_7);
				holder.item_8 = (TextView) convertView.findViewById(R.id.item_8);
				holder.item_9 = (TextView) convertView.findViewById(R.id.item_9);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				JSONObject data_ = data.getJSONObject(position);
				boolean nGet = false;

				// 物品图片
				DisplayImage.displayImage(data_.get("thumb").toString(), holder.item_1);
				// 物品期数
				holder.item_2.setText("第(" + data_.get("qishu").toString() + ")期 " + data_.get("title").toString());
				holder.item_7.setText(data_.get("gonumber").toString());
				holder.project_1.setVisibility(nGet ? View.VISIBLE : View.GONE);
				holder.project_2.setVisibility(!nGet ? View.VISIBLE : View.GONE);
				if (nGet) {
					holder.item_3.setText(data_.get("user").toString());
					holder.item_5.setText(data_.get("q_user_code").toString());
					holder.item_6.setText(data_.get("q_end_time").toString());
				} else {
					holder.item_8.setText(data_.get("code").toString());
					holder.item_9.setText(data_.get("status").toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		class ViewHolder {
			View project_1, project_2;
			ImageView item_1;
			TextView item_2, item_3, item_4, item_5, item_6, item_7, item_8, item_9;
		}
	}

	/**
	 * 在列表中显示的 参与记录 项目
	 */
	private class RecordAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public RecordAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Count follows the shared rows, like the other two adapters.
			return data.length();
		}

		@Override
		public Object getItem(int position) {
			try {
				return data.get(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				// Rows of the first tab use a layout with three status groups, project_1 to
				// project_3, and a progress bar.
				convertView = mInflater.inflate(R.layout.item_tender_record, null);
				holder.project_1 = convertView.findViewById(R.id.project_1);
				holder.project_2 = convertView.findViewById(R.id.project_2);
				holder.project_3 = convertView.findViewById(R.id.project_3);
				holder.item_1 = (ImageView) convertView.findViewById(R.id.item_1);
				holder.item_2 = (TextView) convertView.findViewById(R.id.item_2);
				holder.item_3 = (TextView) convertView.findViewById(R.id.item_3);
				holder.item_4 = (TextView) convertView.findViewById(R.id.item_4);
				holder.item_5 = (TextView) convertView.findViewById(R.id.item_5);
				holder.item_6 = (TextView) convertView.findViewById(R.id.item_6);
				holder.item_7 = (TextView) convertView.findViewById(R.id.item_7);
				holder.item_8 = (ProgressBar) convertView.findViewById(R.id.item_8);
				holder.item_9 = (TextView) convertView.findViewById(R.id.item_9);
				holder.item_10 = (TextView) convertView.findViewById(R.id.item_10);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				JSONObject data_ = data.getJSONObject(position);
				// Status: an empty "q_uid" means in progress (进行中); otherwise "q_showtime" equal
				// to "Y" means being announced (揭晓中); anything else means announced (已揭晓).
				String sStatus;
				// 判断这条数据的属于哪个状态
				if (!StringUtils.isNotEmpty(data_.get("q_uid"))) {
					sStatus = "进行中";
				} else if (data_.getString("q_showtime").equals("Y")) {
					sStatus = "揭晓中";
				} else {
					sStatus = "已揭晓";
				}

				// 物品图片
				DisplayImage.displayImage(data_.get("thumb").toString(), holder.item_1);
				// 物品期数
				holder.item_2.setText("第(" + data_.get("qishu").toString() + ")期 " + data_.get("title").toString());
				holder.item_7.setText(data_.get("gonumber").toString());
				// Exactly one of the three groups is visible, matching the status, so a recycled
				// row never shows leftover groups.
				holder.project_1.setVisibility(sStatus.equals("已揭晓") ? View.VISIBLE : View.GONE);
				holder.project_2.setVisibility(sStatus.equals("揭晓中") ? View.VISIBLE : View.GONE);
				holder.project_3.setVisibility(sStatus.equals("进行中") ? View.VISIBLE : View.GONE);
				// Announced rows fill the winner fields; rows being announced fill no extra
				// fields.
				if (sStatus.equals("已揭晓")) {
					holder.item_3.setText(data_.get("user").toString());
					holder.item_5.setText(data_.get("q_user_code").toString());
					holder.item_6.setText(data_.get("q_end_time").toString());
				} else if (sStatus.equals("进行中")) {
					// 设置子项目的进度条
					try {
						// Has its own try, so a bad count skips only the progress bar, and the
						// captions below are still set.
						double nAccountYes = Double.parseDouble(data_.get("canyurenshu").toString());
						double nAccount = Double.parseDouble(data_.get("zongrenshu").toString());
						// Example: 37 joined of 120 gives 30.833…; it is rounded by
						// StringUtils.parseDouble with 2, and the int cast gives 30.
						int nProgress = (int) StringUtils.parseDouble(nAccountYes / nAccount * 100, 2);
						holder.item_8.setProgress(nProgress);
					} catch (Exception e) {
					}
					// Total count for the caption; item_10 gets the remaining count as the server
					// sent it.
					holder.item_9.setText("总需" + data_.get("zongrenshu").toString() + "人次");
					holder.item_10.setText(data_.get("shenyurenshu").toString());
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		class ViewHolder {
			View project_1, project_2, project_3;
			ImageView item_1;
			TextView item_2, item_3, item_4, item_5, item_6, item_7, item_9, item_10;
			ProgressBar item_8;
		}
	}

}
