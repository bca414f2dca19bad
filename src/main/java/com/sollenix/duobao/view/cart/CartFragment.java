/*
 * Shows the locally stored cart as a pull-to-refresh list and keeps it in step with the server.
 * loadData runs in a fixed order: it updates the badge and totals bar from CartData, re-reads the
 * list into data, then posts the cart as request 21038. mHandler writes the server's reply back
 * through CartData.updateCartData and refreshes the view again. Row edits, removals and clear-all
 * each write to CartData first and then refresh. The adapter's ischange flag keeps the row text
 * watcher from treating values written during binding as user edits.
 */
package com.sollenix.duobao.view.cart;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenix.duobao.R;
import com.sollenix.duobao.controller.data.CartData;
import com.sollenix.duobao.controller.interfaces.ClientParams;
import com.sollenix.duobao.controller.interfaces.InterfaceUtil;
import com.sollenix.duobao.model.ui.ViewUtils;
import com.sollenix.duobao.model.utils.DisplayImage;
import com.sollenix.duobao.model.utils.StringUtils;
import com.sollenix.duobao.view.Mess;
import com.sollenix.duobao.view.lists.InvestActivity;
import com.sollenix.duobao.view.main.BaseSwitchFragment;
import com.sollenix.duobao.view.main.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 购物车清单界面
 *
 */
public class CartFragment extends BaseSwitchFragment{

	/**
	 * Each path that ends a request, or skips it, calls onRefreshComplete on this view so the pull
	 * indicator stops.
	 */
	PullToRefreshListView pullToRefresh;
	private TextView text_right;
	View cart_totle;
	private TextView cart_totle_price;
	private TextView cart_totle_num;
	/**
	 * Cart array read from CartData by refreshLocalCart; the adapter's getCount reads it, so it
	 * must be set before the adapter is built.
	 */
	private JSONArray data;
	
	MyAdapter adapter;
	final int limit=10;
	int nThisPage=1;	
	/**
	 * what 1 with arg1 1 is a success reply and arg2 is the request code; only 21038 is acted on,
	 * and any other what or arg1 shows msg.obj as a message. The refresh indicator is stopped
	 * before the switch so it ends on every reply.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				pullToRefresh.onRefreshComplete();
				switch (msg.what) {
				case 1:
					switch (msg.arg1) {
					case 1:
						switch (msg.arg2) {
						case 21038:
							JSONArray arrData=StringUtils.parseString2Array(msg.obj.toString());
							// The server's cart array replaces the stored one, then the totals and
							// list are re-read so both show the server's view.
							new CartData(getActivity()).updateCartData(arrData);
							refreshCartNumber();
							refreshLocalCart();
							break;
						}
						break;
					default:
						Mess.show(msg.obj.toString());
						break;
					}
					break;
				default:
					Mess.show(msg.obj.toString());
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	};
	

	/**
	 * Sends the cart only when the last read found entries; an empty cart just ends the refresh so
	 * a pull gesture does not hang. It relies on data set by an earlier refreshLocalCart.
	 */
	private void refreshCartNet() {
		if(data!=null&&data.length()>0){
			JSONObject arrData = null;
			try {
				arrData = new JSONObject();
				// A failure while building the body is swallowed and the request still goes out
				// with whatever arrData holds.
				arrData.put("_cartlist", new CartData(getActivity()).getCartInterfaceData());
			} catch (Exception e) {
			}
			ClientParams params = new ClientParams(21038, arrData);
			InterfaceUtil.postServer(params, mHandler);
		}else{
			pullToRefresh.onRefreshComplete();
		}
	}

	/**
	 * The first call builds and attaches the adapter; later calls only notify it, since it reads
	 * the shared data field.
	 */
	public void refreshLocalCart() {
		data=new CartData(getActivity()).getCartData();
		if(adapter==null){
			adapter=new MyAdapter(getActivity());
			pullToRefresh.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
	}

	public void loadData() {
			refreshCartNumber();
			refreshLocalCart();
			// Must run after refreshLocalCart, because it decides from data whether to post at
			// all.
			refreshCartNet();
	}
	
	/**
	 * The count is the number of cart entries, not the sum of quantities; for example three
	 * entries show "3" beside the total price with "元". The clear-all button and totals bar appear
	 * only when the cart has entries. The host activity must be a MainActivity for the badge
	 * update.
	 */
	public void refreshCartNumber(){
		JSONArray arrdata = new CartData(getActivity()).getCartData();
		MainActivity mMainActivity = (MainActivity) getActivity();
		mMainActivity.refreshCartNumber();
		text_right.setVisibility(arrdata.length() > 0 ? View.VISIBLE : View.INVISIBLE);
		cart_totle.setVisibility(arrdata.length() > 0 ? View.VISIBLE : View.GONE);
		cart_totle_num.setText(arrdata.length() + "");
		cart_totle_price.setText(new CartData(getActivity()).getCartTotlePrice() + "元");
	}

	public void onClick(View v) {
		
	}
	
	@Override
	protected View initView(LayoutInflater inflater,ViewGroup container) {
		View contentView = inflater.inflate(R.layout.fragment_cart_list, container, false);
		//标题栏设置
		((TextView) contentView.findViewById(R.id.text_tit)).setText("清单");
		text_right=((TextView) contentView.findViewById(R.id.text_right));
		text_right .setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// After clearing, loadData finds an empty cart, hides the totals and skips the
				// server call.
				new CartData(getActivity()).removeAllCart();
				loadData();
			}
		});
		text_right.setText("全部清空");
		//隐藏标题栏返回按钮
		contentView.findViewById(R.id.but_back).setVisibility(View.INVISIBLE);
		
		//去投标
		contentView.findViewById(R.id.cart_totle_tender).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getTool().startActivity(InvestActivity.class);
			}
		});
		
		cart_totle=contentView.findViewById(R.id.cart_totle);
		cart_totle_price = ((TextView) contentView.findViewById(R.id.cart_totle_price));
		cart_totle_num = ((TextView) contentView.findViewById(R.id.cart_totle_num));
		
		pullToRefresh=(PullToRefreshListView) contentView.findViewById(R.id.ScrollView_pull);
		// Sets the layout shown when the list is empty; its click switches MainActivity to item 0.
		ViewUtils.setLoadingLable(getActivity(),pullToRefresh,R.layout.ui_empty_cart,new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					((MainActivity)getActivity()).changeViewItem(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Both pull directions resend the cart; this list has no paging.
		OnRefreshListener2<ListView> mOnRefreshListener2 = new OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshCartNet();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshCartNet();
			}
			
		};
		pullToRefresh.setOnRefreshListener(mOnRefreshListener2);
		return contentView;
	}
	
	@Override
	public void initData() {
		loadData();
	}

	/**
	 * Removes the entry with this id, then runs the full loadData, which also syncs with the
	 * server.
	 */
	class mNumDelLsn implements OnClickListener {
		private String sId;
		public mNumDelLsn(String sId) {
			this.sId=sId;
		}
		
		@Override
		public void onClick(View v) {
			try {
				new CartData(getActivity()).removeCart(sId);
				loadData();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Lowers the quantity by one but never below 1; the row's text watcher then saves the new
	 * value. Text that is not a number throws, is caught, and nothing changes.
	 */
	class mNumSubLsn implements OnClickListener {
		private EditText item_6;
		public mNumSubLsn(EditText item_6) {
			this.item_6=item_6;
		}
		
		@Override
		public void onClick(View v) {
			try {
				int nNumber=Integer.parseInt(item_6.getText().toString());
				if(nNumber>1){
					item_6.setText((nNumber-1)+"");				
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Raises the quantity by one; the row's text watcher caps it at that row's limit and saves it.
	 */
	class mNumAddLsn implements OnClickListener {
		private EditText item_6;
		public mNumAddLsn(EditText item_6) {
			this.item_6=item_6;
		}
		
		@Override
		public void onClick(View v) {
			try {
				int nNumber=Integer.parseInt(item_6.getText().toString());
				item_6.setText((nNumber+1)+"");				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * 购物车列表适配器
	 * 
	 */
	private class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		/**
		 * True while getView writes values into a row, so its watcher skips them. One flag is
		 * shared by all rows of this adapter.
		 */
		private boolean ischange=true;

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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new holder is made on every call and the row's views are looked up each time.
			final ViewHolder viewHolder = new ViewHolder();
			JSONObject itemData;
			final int nExtra;
			try {
				itemData = data.getJSONObject(position);
				final String sId=itemData.get("id").toString();
				final int nAccountYes=Integer.parseInt(itemData.get("canyurenshu").toString());
				final int nAccount=Integer.parseInt(itemData.get("zongrenshu").toString());
				// nExtra is zongrenshu minus canyurenshu and is the highest quantity the row
				// accepts; for example 100 and 60 give 40.
				nExtra=nAccount-nAccountYes;
			
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.item_cart_list, null);
				}
				viewHolder.item_1=(ImageView) convertView.findViewById(R.id.item_1);
				viewHolder.item_2 = ((TextView) convertView.findViewById(R.id.item_2));
				viewHolder.item_3 = ((TextView) convertView.findViewById(R.id.item_3));
				viewHolder.item_4 = ((TextView) convertView.findViewById(R.id.item_4));
				viewHolder.item_5 = convertView.findViewById(R.id.item_5);
				viewHolder.item_6 = ((CartEditText) convertView.findViewById(R.id.item_6));
				viewHolder.item_7 = convertView.findViewById(R.id.item_7);
				viewHolder.item_8 = convertView.findViewById(R.id.item_8);
				
				final CartEditText item_6=viewHolder.item_6;
				// Cleared before adding so a reused row view does not keep a watcher bound to
				// another item's id and limit.
				item_6.clearTextChangedListeners();
				item_6.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence text, int start, int before, int count) {
						// Text that cannot be parsed counts as 0. A value above nExtra is shown as
						// a message and replaced; with nExtra 40, typing 55 sets "40", which
						// re-enters this watcher with an allowed value.
						if(!ischange){
							int nNumber=0;
							if(text.length()>0){
								try {
									nNumber=Integer.parseInt(text.toString());
								} catch (Exception e1) {
								}
								if(nNumber>nExtra){
									Mess.show("最高可参与"+nExtra+"次");
									nNumber=nExtra;
									item_6.setText(nNumber+"");
									item_6.selectAll();
								}
							}
							
							try {
								// Empty or zero input resets to 10, or to nExtra when fewer
								// remain. Example: nExtra 40 gives 10, nExtra 3 gives 3. The text
								// is only set when it changes, so with no slots left (nExtra 0) the
								// re-entered watcher does not reset "0" to "0" again and again.
								if(nNumber<=0){
									Mess.show("参与人次必须大于0");
									if(nExtra>10)nNumber=10;
									else nNumber=nExtra;
									if(!item_6.getText().toString().equals(nNumber+""))item_6.setText(nNumber+"");
									item_6.selectAll();
								}
								// Each accepted edit is saved at once under this row's id.
								new CartData(getActivity()).changeCart(sId,nNumber);
							} catch (Exception e1) {
							}
						}
					}
					
					@Override
					public void beforeTextChanged(CharSequence text, int start, int count, int after) {
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						// Re-reads the list and totals after a user edit. The notify in
						// refreshLocalCart rebinds rows, and binding sets ischange, so that
						// rebinding is not taken as a new edit.
						if(!ischange){
							refreshLocalCart();
							refreshCartNumber();
						}
					}
				});
				// Listeners are set again on every bind so they point at this row's field and id.
				viewHolder.item_5.setOnClickListener(new mNumSubLsn(viewHolder.item_6));
				viewHolder.item_7.setOnClickListener(new mNumAddLsn(viewHolder.item_6));
				viewHolder.item_8.setOnClickListener(new mNumDelLsn(sId));
				
			} catch (Exception e) {
				e.printStackTrace();
				// The list needs a view even for a row whose fields cannot be read.
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.item_cart_list, null);
				}
				return convertView;
			}
			
			try {
				// Set before the setText calls so writing _number does not count as an edit.
				// Cleared when binding finishes, or fails on a missing field.
				ischange=true;
				DisplayImage.displayImage(itemData.get("thumb").toString(), viewHolder.item_1);
				viewHolder.item_2.setText("第("+itemData.get("qishu").toString()+")期 "+itemData.get("title").toString());
				viewHolder.item_3.setText(itemData.get("zongrenshu").toString());
				viewHolder.item_4.setText(nExtra+"");
				// The quantity is read under CartData.sNumberKey, the same store that changeCart
				// writes.
				viewHolder.item_6.setText(itemData.getString(CartData.sNumberKey));
				ischange=false;
			} catch (Exception e) {
				ischange=false;
			}
			return convertView;
		}

		class ViewHolder {
			ImageView item_1;
			TextView item_2;
			TextView item_3;
			TextView item_4;
			View item_5;
			CartEditText item_6;
			View item_7;
			View item_8;
		}
	}
	
}
