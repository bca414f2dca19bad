/*
 * Shows the signed-in user's purchase records as a paged pull-to-refresh list, filtered by the tab
 * checked in a radio group. loadData posts a request with the user's id, password, tab type, page
 * and page size. mHandler receives the reply and either replaces the rows on page one or appends
 * them for later pages. The adapter is built on the first successful reply and draws each JSON row
 * in one of three layouts, chosen from its q_uid and q_showtime fields. Tapping a row opens
 * ProjectInfoActivity with that row's JSON.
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
import com.sollenix.duobao.view.lists.ProjectInfoActivity;
import com.sollenix.duobao.view.p2pApp;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class TenderRecordActivity extends P2pActivity
{

	
	
	/**
	 * Tab group whose checked button picks the _type sent with each request; loadData reads it, so
	 * it must be assigned before any load runs.
	 */
	RadioGroup home_top_menu;
	PullToRefreshListView pullToRefresh; // 滑动listview
	MyAdapter adapter;
	/**
	 * Rows shown by the adapter: replaced on a page-one reply, extended on later pages, and
	 * emptied when the tab changes.
	 */
	private JSONArray data;
	/**
	 * Page size sent as _limit.
	 */
	final int limit = 10;
	/**
	 * Next page to request: loadData resets it to 1 for any offset of 1 or less, and each
	 * successful reply raises it by one, so after page 1 loads a pull-up asks for page 2.
	 */
	int nThisPage = 1;
	/**
	 * Hands on only the reply to the latest list request.
	 */
	LatestRequest mLatestRequest = new LatestRequest();
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tender_record);
		init();
		
		home_top_menu = (RadioGroup) findViewById(R.id.home_top_menu);
		home_top_menu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1)
			{
				// Clearing the rows first removes the previous tab's records from view at once,
				// before the new tab's first page arrives.
				if (adapter != null)
				{
					data = new JSONArray();
					adapter.notifyDataSetChanged();
				}
				loadData(1);
			}
		});
		setTit("购买记录");
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Reloads from page one on every resume, including the first one after onCreate, which is
		// where the screen's first load happens.
		loadData(1);
	}

	public void init()
	{		
		pullToRefresh = (PullToRefreshListView) findViewById(R.id.ScrollView_pull);
		// Pull-down restarts at page one, while pull-up fetches page nThisPage.
		pullToRefresh.setMode(PullToRefreshBase.Mode.BOTH);
		PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>()
		{
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView)
			{
				loadData(1);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView)
			{
				loadData(nThisPage);

			}
		};
		AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				try
				{
					// The row is turned into a string and parsed again as a JSONObject; if it is
					// null or not a JSON object, the exception is printed and nothing opens.
					JSONObject mData = new JSONObject(parent.getItemAtPosition(
							position).toString());
					getTool().startActivity(ProjectInfoActivity.class, mData);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		};
		pullToRefresh.setOnItemClickListener(mItemClickListener);
		pullToRefresh.setOnRefreshListener(mOnRefreshListener2);
	}

	public void loadData(int offset)
	{
		// An offset of 1 or less resets paging, so the handler will replace rather than append
		// when the reply comes.
		if (offset <= 1)
			nThisPage = 1;
		// A checked button outside the three known ids, or no checked button, leaves type 0.
		int nType = 0;
		switch (home_top_menu.getCheckedRadioButtonId())
		{
		case R.id.home_top_menu_1:
			nType = 1;
			break;
		case R.id.home_top_menu_2:
			nType = 2;
			break;
		case R.id.home_top_menu_3:
			nType = 3;
			break;
		default:
			break;
		}
		JSONObject arrData = null;
		try
		{
			arrData = new JSONObject();
			// If building the body fails, the exception is only printed and the request is still
			// posted with whatever fields were already put.
			arrData.put("_uid", p2pApp.getApp().getUserInfo().getUserID());
			arrData.put("_password", p2pApp.getApp().getUserInfo()
					.getUserPassWord());
			arrData.put("_type", nType);
			arrData.put("_page", offset); // 第几页
			arrData.put("_limit", this.limit); // 一页的数量
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		ClientParams params = new ClientParams(21024,
				arrData);
		// The reply arrives on mHandler. A reply to an earlier request still pending is dropped.
		InterfaceUtil.postServer(params, mLatestRequest.next(mHandler));
	}

	Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// Stops the pull indicator on every reply handled, whether it succeeded or failed.
			pullToRefresh.onRefreshComplete();
			// Rows are parsed only when both what and arg1 are 1; any other reply shows its obj
			// text as a message.
			if (msg.what == 1)
			{
				if (msg.arg1 == 1)
				{
					try
					{
						// Replace versus append is chosen from nThisPage at reply time, and then
						// nThisPage advances; for example, a page-one reply sets data and moves
						// nThisPage to 2.
						if (nThisPage == 1)
						{
							data = StringUtils.parseString2Array(msg.obj
									.toString());
						} else
						{
							data = StringUtils.putJson2Array(data,
									msg.obj.toString());
						}
						nThisPage += 1;
						// The adapter is created on the first successful reply, so until then the
						// list has none; later replies only notify it.
						if (adapter == null)
						{
							adapter = new MyAdapter(TenderRecordActivity.this);
							ViewUtils.setLoadingLable(
									TenderRecordActivity.this, pullToRefresh);
							pullToRefresh.setAdapter(adapter);
						} else
						{
							adapter.notifyDataSetChanged();
						}
					} catch (Exception e)
					{
					}
				} else
				{
					Mess.show(msg.obj.toString());
				}
			} else
			{
				Mess.show(msg.obj.toString());
			}
		};
	};

	private class MyAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;

		public MyAdapter(Context context)
		{
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Reads data directly, so data must be set before the adapter is attached, which the
		 * handler does by parsing first.
		 */
		public int getCount()
		{
			return data.length();
		}

		public Object getItem(int position)
		{
			// Returns null when the index is out of range or the read fails.
			Object o = null;
			try
			{
				o = data.get(position);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return o;
		}

		public long getItemId(int position)
		{
			// Every row reports id 0.
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder;
			// Views are inflated once per new row and their lookups cached in a ViewHolder tag; a
			// recycled view gets its holder back from the tag.
			if (convertView == null)
			{
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_tender_record,
						null);
				viewHolder.project_1 = convertView
						.findViewById(R.id.project_1);
				viewHolder.project_2 = convertView
						.findViewById(R.id.project_2);
				viewHolder.project_3 = convertView
						.findViewById(R.id.project_3);
				viewHolder.item_1 = (ImageView) convertView
						.findViewById(R.id.item_1);
				viewHolder.item_2 = (TextView) convertView
						.findViewById(R.id.item_2);
				viewHolder.item_3 = (TextView) convertView
						.findViewById(R.id.item_3);
				viewHolder.item_4 = (TextView) convertView
						.findViewById(R.id.item_4);
				viewHolder.item_5 = (TextView) convertView
						.findViewById(R.id.item_5);
				viewHolder.item_6 = (TextView) convertView
						.findViewById(R.id.item_6);
				viewHolder.item_7 = (TextView) convertView
						.findViewById(R.id.item_7);
				viewHolder.item_8 = (ProgressBar) convertView
						.findViewById(R.id.item_8);
				viewHolder.item_9 = (TextView) convertView
						.findViewById(R.id.item_9);
				viewHolder.item_10 = (TextView) convertView
						.findViewById(R.id.item_10);
				convertView.setTag(viewHolder);
			} else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			try
			{
				// An empty q_uid marks a running round; otherwise q_showtime equal to Y picks the
				// middle status, and any other value picks the announced one.
				JSONObject data_ = data.getJSONObject(position);
				String sStatus;
				// 进行中 / 揭晓中 / 已揭晓 三个状态
				if (!StringUtils.isNotEmpty(data_.get("q_uid")))
					sStatus = "进行中";
				else if (data_.getString("q_showtime").equals("Y"))
					sStatus = "揭晓中";
				else
					sStatus = "已揭晓";
				DisplayImage
						.displayImage(data_.get("thumb").toString(), viewHolder.item_1);
				viewHolder.item_2.setText("第(" + data_.get("qishu").toString()
						+ ")期 " + data_.get("title").toString());
				viewHolder.item_7.setText(data_.get("gonumber").toString());
				// Exactly one of the three sections is visible per row, matching sStatus, which
				// also hides sections a recycled view left visible.
				viewHolder.project_1.setVisibility(sStatus.equals("已揭晓") ? View.VISIBLE
						: View.GONE);
				viewHolder.project_2.setVisibility(sStatus.equals("揭晓中") ? View.VISIBLE
						: View.GONE);
				viewHolder.project_3.setVisibility(sStatus.equals("进行中") ? View.VISIBLE
						: View.GONE);
				 
				// Only the visible section's fields are filled; the middle status fills nothing
				// beyond the shared image, title and count.
				if (sStatus.equals("已揭晓"))
				{
					viewHolder.item_3.setText(data_.get("user")
							.toString());
					viewHolder.item_5.setText(data_.get("q_user_code")
							.toString());
					viewHolder.item_6.setText(data_.get("q_end_time")
							.toString());
				} else if (sStatus.equals("进行中"))
				{
					try
					{
						// Progress is the joined count over the total as a percentage, e.g. 30 of
						// 120 gives 25.0, passed through StringUtils.parseDouble with 2 and cast
						// to int; a parse failure is swallowed and leaves the bar as it was.
						double nAccountYes = Double.parseDouble(data_.get(
								"canyurenshu").toString());
						double nAccount = Double.parseDouble(data_.get(
								"zongrenshu").toString());
						int nProgress = (int) StringUtils.parseDouble(
								(nAccountYes / nAccount) * 100, 2);
						viewHolder.item_8.setProgress(nProgress);
					} catch (Exception e)
					{
					}
					viewHolder.item_9.setText("总需"
							+ data_.get("zongrenshu").toString() + "人次");
					viewHolder.item_10.setText(data_.get("shenyurenshu")
							.toString());
				}

			} catch (Exception e)
			{
				// A missing key stops filling the row partway, and the view is still returned.
				e.printStackTrace();
			}

			return convertView;
		}

		/**
		 * Holds a row's views so getView avoids repeated findViewById calls on reuse.
		 */
		class ViewHolder
		{
			View project_1, project_2, project_3;
			ImageView item_1;
			TextView item_2, item_3, item_4, item_5, item_6, item_7, item_9,
					item_10;
			ProgressBar item_8;

		}
	}

}
