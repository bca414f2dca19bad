/*
 * Runs the cart checkout screen: it shows the cart's item count and total, fetches the payment
 * methods and the user's reward list, and submits the order. All server requests go through
 * InterfaceUtil.postServer with mHandler, which routes each reply by the request code in msg.arg2.
 * The selected payment row (arrPayList at cur_pos) picks the route. "appMoney" or "jifen" submits
 * the order (21009) directly. A numeric type opens a web recharge page. "WX_APP" or "ALI_APP"
 * first asks for an order (21039), then starts the BCPay SDK, and a successful SDK payment submits
 * the order. Rewards in mLuckyData line up by index with mSelectView's items, which have one extra
 * trailing entry.
 */
package com.sollenix.duobao.view.lists;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.beecloud.BCPay;
import cn.beecloud.async.BCCallback;
import cn.beecloud.async.BCResult;
import cn.beecloud.entity.BCPayResult;

import com.sollenix.duobao.Configs;
import com.sollenix.duobao.R;
import com.sollenix.duobao.controller.data.CartData;
import com.sollenix.duobao.controller.interfaces.ClientParams;
import com.sollenix.duobao.controller.interfaces.InterfaceUtil;
import com.sollenix.duobao.model.ui.dialog.LoadingDialog;
import com.sollenix.duobao.model.ui.dialog.MessDialog;
import com.sollenix.duobao.model.ui.dialog.RuningDialog;
import com.sollenix.duobao.model.ui.dialog.SelectView;
import com.sollenix.duobao.model.utils.DisplayImage;
import com.sollenix.duobao.model.utils.Logs;
import com.sollenix.duobao.model.utils.StringUtils;
import com.sollenix.duobao.model.utils.ValidateUtil;
import com.sollenix.duobao.view.Mess;
import com.sollenix.duobao.view.P2pActivity;
import com.sollenix.duobao.view.main.LoginActivity;
import com.sollenix.duobao.view.p2pApp;
import com.sollenix.duobao.view.user.account.RechargeActivity;
import com.sollenix.duobao.view.webview.BaseWebViewActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InvestActivity extends P2pActivity implements View.OnClickListener {

	/**
	 * Created on the first successful 21007 reply and bound to listView then; later replies only
	 * notify it.
	 */
	private MyAdapter adapter;

	private ListView listView;
	/**
	 * Index into arrPayList of the chosen payment method; it is reset to 0 on each new list, so
	 * the first method is the default.
	 */
	private int cur_pos = 0;
	private JSONArray arrPayList;

	Button but_ok;
	private TextView cart_totle_num;
	private TextView cart_totle_price;

	private RuningDialog loadingDialog;

	/**
	 * Raw reward objects whose indices match mSelectView's items; the selector's trailing "not
	 * now" item has no object here, so lookups at that index throw and are caught.
	 */
	JSONArray mLuckyData;
	private SelectView mSelectView;

	double min_num_;
	PullToRefreshScrollView scroll_;

	Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_project_invest);
		setTit("支付订单");
		setRight("充值", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					getTool().startActivity(RechargeActivity.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		loadingDialog = LoadingDialog.getLoadingDialog(InvestActivity.this,
				"正在支付");
		cart_totle_num = (TextView) findViewById(R.id.cart_totle_num);
		cart_totle_price = (TextView) findViewById(R.id.cart_totle_price);
		but_ok = (Button) findViewById(R.id.but_ok);
		but_ok.setOnClickListener(this);

		mSelectView = (SelectView) findViewById(R.id.mSelectSingleView);
		mSelectView.setDefautText("请选择使用红包");
		// A reward is selected only if checkReward accepts it; the payment list is then fetched
		// again because the amount to pay has changed.
		mSelectView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
											View view, int i, long l) {
						if (checkReward(i)) {
							mSelectView.setSelection(i);
							mSelectView.getSelectDialog().dismiss();
							getPaylist();
						}
					}
				});

		mLuckyData = new JSONArray();
		arrPayList = new JSONArray();
		listView = (ListView) findViewById(R.id.listView);

		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Selection lives in cur_pos rather than the ListView's checked state; invalidating makes
		// getView redraw every row's check mark and background.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				cur_pos = i;
				adapter.notifyDataSetInvalidated();
			}
		});

		scroll_ = (PullToRefreshScrollView) findViewById(R.id.ScrollView_pull);
		// Pull-to-refresh reloads everything; mHandler ends the refresh animation on any reply.
		scroll_.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				load_data();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.but_ok:
			try {
				// The reminder dialog appears only when the selector is shown, has items, and
				// nothing is chosen yet; otherwise the order goes straight to tenderData.
				if (mSelectView.getVisibility() == View.VISIBLE
						&& mSelectView.getSelectData() != null
						&& mSelectView.getSelectData().size() > 0
						&& mSelectView.getSelectedItemPosition() < 0) {
					final MessDialog mMsgDialog = new MessDialog(
							InvestActivity.this);
					mMsgDialog.setTitle("温馨提示");
					mMsgDialog.setLeftText("我任性，不使用");
					mMsgDialog.setRightText("选择红包");
					mMsgDialog.setMsg("您还有红包未使用哦！");
					mMsgDialog.setOnLeftListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Choosing the last item selects the "not now" entry, so no reward is
							// attached and the full amount is paid.
							mSelectView.setSelectionLast();
							tenderData();
						}
					});
					mMsgDialog
							.setOnRightListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									// Reopens the reward selector instead of submitting.
									mSelectView.performClick();
								}
							});
					mMsgDialog.show();
				} else {
					tenderData();
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Returning from the web recharge page or the SDK leaves the dialog shown and the button
		// possibly disabled, so both are reset on every resume.
		if (loadingDialog != null)
			loadingDialog.dismiss();
		but_ok.setEnabled(true);

		if (!p2pApp.getApp().getUserInfo().isLogin()) {
			Mess.show("请先登录");
			getTool().startActivity(LoginActivity.class);
			finish();
		} else {
			// Data is reloaded on every resume, so cart or balance changes made elsewhere show up
			// here.
			load_data();
		}
	}

	public void load_data() {
		cart_totle_num.setText("" + new CartData(InvestActivity.this).getCartData().length());
		cart_totle_price.setText("" + new CartData(InvestActivity.this).getCartTotlePrice());
		getPaylist();
		getUserLuckyList();
	}

	/**
	 * Rejects a reward when the cart total is below its money_limit or its value exceeds the
	 * total. With money 10 and money_limit 50, a cart of 30 fails the first test; with limit 0 and
	 * a cart of 8, 10 > 8 fails the second. Any parse or index error returns true, so the trailing
	 * "not now" entry is always accepted.
	 */
	public boolean checkReward(int nPosion) {
		boolean isnext = true;
		try {
			int nMinTender = Integer.parseInt(mLuckyData.getJSONObject(nPosion)
					.get("money_limit").toString());
			int nMoney = Integer.parseInt(mLuckyData.getJSONObject(nPosion)
					.get("money").toString());
			int nTenderVal = new CartData(InvestActivity.this).getCartTotlePrice();

			if (nTenderVal < nMinTender) {
				Mess.show("该红包起用额不得少于" + nMinTender + "元!");
				isnext = false;
				mSelectView.getSelectDialog().dismiss();
			} else if (nMoney > nTenderVal) {
				Mess.show("该红包金额太大了，建议您多添加加几个商品");
				isnext = false;
				mSelectView.getSelectDialog().dismiss();
			}
		} catch (Exception e) {
			isnext = true;
		}
		return isnext;
	}

	public void tenderData() {
		String sType = "appMoney";
		try {
			// If the row cannot be read, the outer catch skips every route, so the "appMoney"
			// default is never used for sending.
			sType = arrPayList.getJSONObject(cur_pos).get("type").toString();
			int nPayMoney = getPayMoney();
			// The dialog is shown before branching; mHandler dismisses it for 21009/21039 replies,
			// and onResume dismisses it after the web page.
			loadingDialog.show();
			if (sType.equals("appMoney") || sType.equals("jifen")) {
				tenderData(sType);
			} else if (ValidateUtil.isNumber(sType)) {
				try {
					JSONObject mData = new JSONObject();
					mData.put("title", "在线充值");
					mData.put("showshare", "0");
					mData.put(
							"url",
							Configs.sWebUrl
									+ "/index.php/mobile/appUser/appaddmoney/"
									+ p2pApp.getApp().getUserInfo()
											.getUserID() + "/" + nPayMoney
									+ "/" + sType);
					getTool().startActivity(
							BaseWebViewActivity.class, mData);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (sType.equals("WX_APP") || sType.equals("ALI_APP")) {
				JSONObject arrData = null;
				try {
					arrData = new JSONObject();
					arrData.put("_uid", p2pApp.getApp().getUserInfo().getUserID());
					arrData.put("_password", p2pApp.getApp().getUserInfo().getUserPassWord());
					arrData.put("_type", sType);
					arrData.put("_money", nPayMoney);
				} catch (Exception e) {
				}
				ClientParams params = new ClientParams(21039,
						arrData);
				InterfaceUtil.postServer(params, mHandler);
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Builds the order request from the credentials, the cart's interface data, the amount after
	 * the reward and the pay type. _reward_id is added only when the selected index is within the
	 * selector's data and checkReward still accepts it. For the trailing entry, getJSONObject
	 * throws inside the inner try, and the order goes out without a reward.
	 */
	public void tenderData(String sType) {
		JSONObject arrData = null;
		try {
			arrData = new JSONObject();
			arrData.put("_uid", p2pApp.getApp().getUserInfo()
					.getUserID());
			arrData.put("_password", p2pApp.getApp()
					.getUserInfo().getUserPassWord());
			arrData.put("_cartlist",
					new CartData(InvestActivity.this).getCartInterfaceData());
			arrData.put("_paymoney", getPayMoney());
			arrData.put("_paytype", sType);

			try {
				if (mSelectView.getVisibility() == View.VISIBLE
						&& mSelectView.getSelectedItemPosition() >= 0
						&& mSelectView.getSelectedItemPosition() < mSelectView
								.getSelectData().size()) {
					if (checkReward(mSelectView.getSelectedItemPosition()))
						arrData.put("_reward_id", mLuckyData.getJSONObject(
							mSelectView.getSelectedItemPosition()).get(
							"id"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Disabled to block repeat submissions; mHandler re-enables it when the 21009 reply
		// arrives or the request fails.
		but_ok.setEnabled(false);
		ClientParams params = new ClientParams(21009,
				arrData);
		InterfaceUtil.postServer(params, mHandler);
	}

	/**
	 * Cart total minus the selected reward's money. A total of 100 with a 20 reward gives 80. With
	 * no selection, or the trailing entry (its lookup throws), the result is 100.
	 */
	private int getPayMoney() {
		int nPayMoney = new CartData(
				InvestActivity.this).getCartTotlePrice();

		try {
			if (mSelectView.getVisibility() == View.VISIBLE
					&& mSelectView.getSelectedItemPosition() >= 0
					&& mSelectView.getSelectedItemPosition() < mSelectView
							.getSelectData().size()) {
				int nMoney = Integer.parseInt(mLuckyData
						.getJSONObject(mSelectView.getSelectedItemPosition())
						.get("money").toString());
				nPayMoney = nPayMoney - nMoney;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nPayMoney;
	}

	/**
	 * 获取支付方式
	 */
	public void getPaylist() {
		JSONObject arrData = null;
		try {
			arrData = new JSONObject();
			arrData.put("_uid", p2pApp.getApp().getUserInfo()
					.getUserID());
			arrData.put("_password", p2pApp.getApp()
					.getUserInfo().getUserPassWord());
			arrData.put("_paymoney", getPayMoney());
		} catch (Exception e) {
			e.printStackTrace();
		}
		ClientParams params = new ClientParams(
				21007, arrData);
		InterfaceUtil.postServer(params, mHandler);
	}

	/**
	 * 获取优惠券列表
	 */
	public void getUserLuckyList() {
		// The reply (21025) fills mLuckyData and the selector's display strings.
		JSONObject arrData = null;
		try {
			arrData = new JSONObject();
			arrData.put("_uid", p2pApp.getApp().getUserInfo().getUserID());
			arrData.put("_password",
					p2pApp.getApp().getUserInfo().getUserPassWord());
			arrData.put("_type", 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ClientParams params = new ClientParams(21025,
				arrData);
		InterfaceUtil.postServer(params, mHandler);
	}

	/**
	 * Reads the arrPayList field on each call, so replacing the array and notifying the adapter is
	 * enough to show a new list.
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return arrPayList.length();
		}

		@Override
		public Object getItem(int position) {
			Object item = null;
			try {
				item = arrPayList.get(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return item;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports ID 0; selection is tracked by position through cur_pos.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// View-holder reuse: child views are looked up once per inflated row and kept in its
			// tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater
						.inflate(R.layout.item_pay_list, null);
				viewHolder.item_1 = (ImageView) convertView
						.findViewById(R.id.item_1);
				viewHolder.item_2 = (TextView) convertView
						.findViewById(R.id.item_2);
				viewHolder.item_3 = (TextView) convertView
						.findViewById(R.id.item_3);
				viewHolder.item_4 = (ImageView) convertView
						.findViewById(R.id.item_4);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			try {
				// The icon is hidden when the row's img value is empty, so recycled rows don't
				// keep an old icon.
				if (StringUtils.isNotEmpty(arrPayList.getJSONObject(position).get("img"))) {
					viewHolder.item_1.setVisibility(View.VISIBLE);
					DisplayImage.displayImage(arrPayList.getJSONObject(position).get("img").toString(),
												viewHolder.item_1);
				} else {
					viewHolder.item_1.setVisibility(View.GONE);
				}

				// The name is followed by the tag in a colored font, rendered through
				// Html.fromHtml.
				viewHolder.item_2.setText(Html.fromHtml(arrPayList
						.getJSONObject(position).get("name").toString()
						+ "<font color='#db3652'>"
						+ arrPayList.getJSONObject(position).get("tag")
								.toString() + "</font>"));

				viewHolder.item_3.setText(arrPayList.getJSONObject(position)
						.get("content").toString());

			} catch (Exception e) {
				e.printStackTrace();
			}

			// The check mark and background are set on every bind, because a recycled row may
			// carry the state of another position.
			viewHolder.item_4
					.setImageResource(position == cur_pos ? R.drawable.checkbox_pressed
							: R.drawable.checkbox_normal);
			convertView
					.setBackgroundColor(position == cur_pos ? Color
							.parseColor("#fdede4") : Color.TRANSPARENT);
			return convertView;
		}

		class ViewHolder {
			ImageView item_1;
			TextView item_2, item_3;
			ImageView item_4;
		}
	}

	/**
	 * 弹出系统的充值视图
	 */
	public void startSdkRecharge(String sType, String sOrderID) {
		// 支付参数可选，如果有需要的话就填写
		Map<String, String> mapOptional = new HashMap<String, String>();
		// The amount is read again here, so it reflects the reward selected when the SDK starts.
		int nPayMoney = getPayMoney();

		mapOptional.put("dingdan", sOrderID);
		mapOptional.put("userMoney", "" + nPayMoney);
		mapOptional.put("userUid", "" + p2pApp.getApp().getUserInfo().getUserID());

		String sRechargeName = "UID会员："
				+ p2pApp.getApp().getUserInfo().getUserID() + " 充值";
		loadingDialog.show();

		// The optional map keeps the unscaled amount, while the SDK call gets it times 100; 80
		// becomes 8000.
		nPayMoney = nPayMoney * 100;
		if (sType.equals("WX_APP")) {
			// WeChat payment needs the app installed and supporting payment; otherwise the dialog
			// is closed, since no callback will come.
			if (BCPay.isWXAppInstalledAndSupported()&&BCPay.isWXPaySupported()) {
				BCPay.getInstance(this).reqWXPaymentAsync(sRechargeName,
						nPayMoney, sOrderID, mapOptional, bcCallback);
			} else {
				Mess.show("您尚未安装微信或者安装的微信版本不支持");
				loadingDialog.dismiss();
			}
		} else if (sType.equals("ALI_APP")) {
			BCPay.getInstance(this).reqAliPaymentAsync(sRechargeName,
					nPayMoney, sOrderID, mapOptional, bcCallback);
		}
	}

	// SDK支付结果返回方法，支付操作与网络交互完毕后此Callback在非UI线程中被回调
	BCCallback bcCallback = new BCCallback() {

		public void BCCallback(final String sType) {
		}

		@Override
		public void done(BCResult bcResult) {
			final BCPayResult bcPayResult = (BCPayResult) bcResult;
			loadingDialog.dismiss();
			InvestActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					String result = bcPayResult.getResult();
					if (result.equals("SUCCESS")) {
						tenderData("appMoney");
					} else if (result.equals("CANCEL")) {
						Mess.show("用户取消支付");
					} else if (result.equals("FAIL")) {

						String toastMsg = "支付失败, 原因: "
								+ bcPayResult.getErrCode() + " # "
								+ bcPayResult.getErrMsg() + " # "
								+ bcPayResult.getDetailInfo();

						// One specific Alipay configuration failure gets a fixed message in place
						// of the raw error details.
						if (bcPayResult.getErrMsg().equals(
								"PAY_FACTOR_NOT_SET")
								&& bcPayResult.getDetailInfo().startsWith("支付宝参数")) {

							toastMsg = "支付失败：由于支付宝政策原因，故不再提供支付宝支付的测试功能，给您带来的不便，敬请谅解";
						}

						Mess.show(toastMsg);
						Logs.e("pay", toastMsg);
					} else if (result.equals("UNKNOWN")) {
						Mess.show("订单状态未知");
					} else {
						Mess.show("invalid return");
					}

					// The bill ID is only logged, for any result that carries one.
					if (bcPayResult.getId() != null) {
						Logs.e("pay",
								"bill id retrieved : " + bcPayResult.getId());
					}
				}
			});
		}
	};

	/**
	 * msg.what == 1 means the request completed, msg.arg1 == 1 means the server accepted it, and
	 * msg.obj holds either the payload or the error text.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (scroll_ != null) {
				scroll_.onRefreshComplete();
			}

			// Only order and SDK-order replies, or any failed request, reset the dialog and
			// button; payment-list and reward replies leave them alone.
			if (msg.arg2 == 21009 || msg.arg2 == 21039 || msg.what != 1) {
				loadingDialog.dismiss();
				but_ok.setEnabled(true);
			}

			if (msg.what == 1) {
				if (msg.arg1 == 1) {
					switch (msg.arg2) {
					case 21025:
						try {
							mLuckyData = StringUtils
									.parseString2Array(msg.obj.toString());
							if (mLuckyData.length() > 0) {
								List<String> data = new ArrayList<String>();
								for (int i = 0; i < mLuckyData.length(); i++) {
									try {
										data.add(mLuckyData.getJSONObject(i)
												.getString("money")
												+ "元（满"
												+ mLuckyData.getJSONObject(i)
														.getString(
																"money_limit")
												+ "元可用）");
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								// The trailing entry's index equals mLuckyData.length(), which the
								// size checks elsewhere let through and the JSON lookups then
								// reject.
								data.add("暂不使用");
								mSelectView.setSelectData(data);
							} else {
								mSelectView
										.setDefautText("当前没有可用红包");
							}
						} catch (Exception e) {
							mSelectView
									.setDefautText("当前没有可用红包");
						}
						break;
					case 21007:
						try {
							arrPayList = StringUtils
									.parseString2Array(msg.obj.toString());

							// A new list may differ in order or length, so the selection returns
							// to the first method.
							cur_pos = 0;

							if (adapter == null) {
								adapter = new MyAdapter(InvestActivity.this);
								listView.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
						}
						break;
					case 21009:
						try {
							JSONObject mData = new JSONObject();
							// Cart data is passed to the success screen before the cart is
							// cleared; swapping these steps would send an empty cart.
							mData.put("_data", new CartData(getBaseContext()).getCartData());
							getTool().startActivity(InvestSuccessActivity.class, mData);
							new CartData(getBaseContext()).removeAllCart();
							finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case 21039:
						try {
							// The server's order_type and order_id pick the SDK and label the
							// payment.
							JSONObject arrData = new JSONObject(msg.obj
									.toString());
							startSdkRecharge(arrData.getString("order_type"),
									arrData.getString("order_id"));
						} catch (Exception e) {
						}
						break;
					default:
						break;
					}
				} else {
					// The request completed but the server refused it; its message is shown as is.
					Mess.show(msg.obj.toString());
				}
			} else {
				Mess.show(msg.obj.toString());
			}
		}
	};

}
