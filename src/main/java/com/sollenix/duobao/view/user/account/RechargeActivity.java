/*
 * Lets a signed-in user top up their balance. The amount comes from whichever preset price view or
 * the edit field holds focus, and the payment methods come from the server as a list. Tapping a
 * method with a numeric type opens a web page. For WX_APP and ALI_APP, a tap requests an order
 * from the server, and when mHandler receives it, startSdkRecharge starts the BCPay SDK.
 * bcCallback reports the SDK outcome, and mHandler dispatches every server reply by the code in
 * arg2. onResume sends logged-out users to login and otherwise reloads the method list.
 */
package com.sollenix.duobao.view.user.account;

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
import android.widget.EditText;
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
import com.sollenix.duobao.controller.interfaces.ClientParams;
import com.sollenix.duobao.controller.interfaces.InterfaceUtil;
import com.sollenix.duobao.model.ui.dialog.LoadingDialog;
import com.sollenix.duobao.model.ui.dialog.RuningDialog;
import com.sollenix.duobao.model.utils.DisplayImage;
import com.sollenix.duobao.model.utils.Logs;
import com.sollenix.duobao.model.utils.StringUtils;
import com.sollenix.duobao.model.utils.ValidateUtil;
import com.sollenix.duobao.view.Mess;
import com.sollenix.duobao.view.P2pActivity;
import com.sollenix.duobao.view.main.LoginActivity;
import com.sollenix.duobao.view.p2pApp;
import com.sollenix.duobao.view.webview.BaseWebViewActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RechargeActivity extends P2pActivity {
    PullToRefreshScrollView scroll_;
    
    private ListView listView;
    private RuningDialog loadingDialog;
    private MyAdapter adapter;
    private EditText price_edit;
    /**
     * Payment methods from the latest 21007 reply. It starts empty, so the adapter's count is 0
     * until the list is filled.
     */
    private JSONArray arrPayList;
    double min_num_;

    Handler mUIHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_recharge);
            setTit("余额充值");
            
            // The right-hand title action opens the recharge history screen; any failure to start
            // it is ignored.
            setRight("充值记录", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        getTool().startActivity(RechargeRecordActivity.class);
                    } catch (Exception e) {
                    }
                }
            });
            
            price_edit = (EditText)findViewById(R.id.price_edit);
            // Shown while an SDK payment is running. It is closed by the callback, by onResume, by
            // a 21009 reply, or right away when the WX app check fails.
            loadingDialog = LoadingDialog.getLoadingDialog(RechargeActivity.this, "正在支付");
            
            arrPayList=new JSONArray();
            listView = (ListView) findViewById(R.id.listView);
            // Single choice: a tap starts a payment with the tapped row's method.
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
               @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                    // The position indexes arrPayList directly, so the row order must match the
                    // list the adapter shows.
                    startRecharge(position);
               }
           });
            scroll_=(PullToRefreshScrollView)findViewById(R.id.ScrollView_pull);
	    scroll_.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Pull-to-refresh simply requests the method list again.
				load_data();
			}
		});
    }
    
    @Override
    public void onResume() {
            super.onResume();
            // Closes any payment dialog left open on returning from the web page or the payment
            // app.
            if(loadingDialog!=null){
                loadingDialog.dismiss();
            }
            // A logged-out user is sent to the login screen and this screen finishes, so no list
            // request is made.
            if (!p2pApp.getApp().getUserInfo().isLogin()){
                    Mess.show("请先登录");
                    getTool().startActivity(LoginActivity.class);
                    this.finish();
            }else{
                    load_data();
            }
    }
    
    public void load_data(){
            getPaylist();
    }

    public void startRecharge(int nPosition) {
    	try {
			int nPayMoney=getPayMoney();
			// Catches both an edit field that failed to parse (-1) and a typed 0 or negative
			// number, then moves focus back to the field.
			if((nPayMoney)<=0){
			    Mess.show("请输入正确的充值金额");
			    price_edit.requestFocus();
			}else{
			    // The method's type picks the route: a numeric type goes to the web page, WX_APP
			    // and ALI_APP go through the server order and the SDK, and any other value does
			    // nothing.
			    String sType=arrPayList.getJSONObject(nPosition).get("type").toString();
			    if(ValidateUtil.isNumber(sType)){
			    	try {
						JSONObject mData=new JSONObject();
						mData.put("showshare", "0");
						mData.put("title", "在线充值");
						// The path ends with user id, amount and type. For example, user 7 paying
						// 50 with type 3 ends in /appaddmoney/7/50/3.
						mData.put("url", Configs.sWebUrl+"/index.php/mobile/appUser/appaddmoney/"+p2pApp.getApp().getUserInfo().getUserID()+"/"+nPayMoney+"/"+sType);
						getTool().startActivity(BaseWebViewActivity.class,mData);													
					} catch (Exception e) {
							e.printStackTrace();
					}
			    }else{
			    	if(sType.equals("WX_APP")||sType.equals("ALI_APP")){
			            JSONObject arrData=null;
			            try {
			                    arrData = new JSONObject();
			                    arrData.put("_uid",  p2pApp.getApp().getUserInfo().getUserID());
			                    arrData.put("_password", p2pApp.getApp().getUserInfo().getUserPassWord());
			                    arrData.put("_type", sType);
			                    arrData.put("_money", nPayMoney);
			            } catch (Exception e) {
			            }
			            // mHandler handles this reply under case 21039, which reads order_type and
			            // order_id from it.
			            ClientParams params = new ClientParams(21039, arrData);
			            InterfaceUtil.postServer(params, mHandler);  
			    	}
			    }
			}
		} catch (Exception e) {
			
		}
    }
    
    /**
     * Called from mHandler once the server has returned an order. The amount is read again from
     * the current focus rather than passed in. The optional map sends the order id, amount and
     * user id along with the payment request.
     */
    public void startSdkRecharge(String sType,String sOrderID){
        Map<String, String> mapOptional = new HashMap<String, String>();
        int nPayMoney=getPayMoney();
        mapOptional.put("dingdan",sOrderID);
        mapOptional.put("userMoney",nPayMoney+"");
        mapOptional.put("userUid",p2pApp.getApp().getUserInfo().getUserID()+"");

        String sRechargeName="UID会员："+p2pApp.getApp().getUserInfo().getUserID()+" 充值";
	loadingDialog.show();
        // The SDK takes the amount in the unit named by the inline note, a hundredth of the shown
        // value, so 50 becomes 5000.
        int nnPayMoney=nPayMoney*100;
        // Only the WX path checks availability first. When the check fails, the dialog is closed
        // here because no callback will follow.
        if(sType.equals("WX_APP")){
            if(BCPay.isWXAppInstalledAndSupported() &&
                BCPay.isWXPaySupported()){
                BCPay.getInstance(RechargeActivity.this).reqWXPaymentAsync(
                    sRechargeName,//订单标题
                    nnPayMoney,//订单金额(分)
                    sOrderID,//订单流水号
                    mapOptional,//扩展参数(可以null)
                    bcCallback//回调处理
                    );
            }else{
                Mess.show("您尚未安装微信或者安装的微信版本不支持");
                loadingDialog.dismiss();
            }
        }else if(sType.equals("ALI_APP")){
            BCPay.getInstance(RechargeActivity.this).reqAliPaymentAsync(
                sRechargeName,
                nnPayMoney,
                sOrderID,
                mapOptional,
                bcCallback);
        }
    }
    
    private int getPayMoney(){
		// The amount follows whichever view holds focus, so a preset price view must take focus
		// for a tap on it to select its value. findFocus returns null when nothing has focus, and
		// the resulting exception goes to the caller.
		int id = this.getWindow().getDecorView().findFocus().getId();
    	// Any focused view not listed below keeps this default of 20.
    	int nPayMoney=20;
    	switch (id) {
			case R.id.price_20:							
				nPayMoney=20;
				break;
			case R.id.price_50:							
				nPayMoney=50;
				break;
			case R.id.price_100:							
				nPayMoney=100;
				break;
			case R.id.price_200:							
				nPayMoney=200;
				break;
			case R.id.price_500:
				nPayMoney=500;
				break;
			case R.id.price_edit:
				// The value stays -1 when the text is not an int, for example when it is empty or
				// "12.5".
				nPayMoney=-1;
				try {
					nPayMoney=Integer.parseInt(price_edit.getText().toString());	
				} catch (Exception e) {
				}			    
			    break;
		}
		return nPayMoney;
    }
    
    
    //支付回调处理
    BCCallback bcCallback = new BCCallback() {
        public void BCCallback(String sType){            
        }
        @Override
        public void done(BCResult bcResult) {
                // The SDK's result is treated as a payment result so that its status and error
                // details can be read.
                final BCPayResult bcPayResult = (BCPayResult) bcResult;

                // The dialog is dismissed before any message is shown, whatever the result.
                loadingDialog.dismiss();
                // The result messages are posted to the UI thread with runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() { 
                        String result = bcPayResult.getResult();
                        if (result.equals("SUCCESS"))
	                          {
	                              // nothing to show on success
	                          }
                        else if (result.equals("CANCEL"))
                            Mess.show("用户取消支付");
                        else if (result.equals("FAIL")){
                            String toastMsg = "支付失败, 原因: " + bcPayResult.getErrCode() +
                                    " # " + bcPayResult.getErrMsg() +
                                    " # " + bcPayResult.getDetailInfo();
                            // This one error combination is replaced by a fixed explanatory
                            // message instead of the raw error fields.
                            if (bcPayResult.getErrMsg().equals("PAY_FACTOR_NOT_SET") &&
                                    bcPayResult.getDetailInfo().startsWith("支付宝参数")) {
                                toastMsg = "支付失败：由于支付宝政策原因，故不再提供支付宝支付的测试功能，给您带来的不便，敬请谅解";
                            }
                            Mess.show(toastMsg);
                            Logs.e("pay",toastMsg);
                        }else if (result.equals("UNKNOWN"))
                            Mess.show("订单状态未知");
                        else
                            Mess.show("invalid return");

                        // The bill id is logged whenever the SDK supplied one, whatever the
                        // result.
                        if (bcPayResult.getId() != null)
                            Logs.e("pay","bill id retrieved : " + bcPayResult.getId());
                    }
                });
        }
    };
    
    public void getPaylist(){
        JSONObject arrData=null;
        try {
                arrData = new JSONObject();
                arrData.put("_uid", p2pApp.getApp().getUserInfo().getUserID());
                arrData.put("_password", p2pApp.getApp().getUserInfo().getUserPassWord());
                arrData.put("_paymoney", 0);
                arrData.put("_paytype", 1);
        } catch (Exception e) {
                e.printStackTrace();
        }
        // 21007 selects the payment-method list call; its reply replaces arrPayList in mHandler.
        ClientParams params = new ClientParams(21007, arrData);
        InterfaceUtil.postServer(params, mHandler);
    }
    
    Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Ends the pull indicator for every reply, including replies to payment-order
            // requests.
            if(scroll_!=null){
                    scroll_.onRefreshComplete();	
            }            
            
            // A 21009 reply closes the payment dialog before the success checks, whatever its
            // outcome.
            if(msg.arg2==21009){
            	loadingDialog.dismiss();
            }
            
            // what==1 with arg1==1 means success, and arg2 then selects the handling; otherwise
            // obj's text is shown.
            if(msg.what==1){
                if(msg.arg1==1){
                    switch (msg.arg2) {
                    case 21007:
                        try {
                            // Replaces the whole list. The adapter is attached on the first reply
                            // and only notified after that.
                            arrPayList=StringUtils.parseString2Array(msg.obj.toString());
                            
                            if(adapter==null){
                            	adapter=new MyAdapter(RechargeActivity.this);
                            	listView.setAdapter(adapter);
                        	}else{
                        		adapter.notifyDataSetChanged();
                        	}
                        } catch (Exception e) {
                        }
                        break;
                    case 21039:
                    	try {
                    		JSONObject arrData =new JSONObject(msg.obj.toString());
                    		// The order type returned by the server, not the tapped row, decides
                    		// which SDK call runs.
                    		startSdkRecharge(arrData.getString("order_type"), arrData.getString("order_id"));
						} catch (Exception e) {
						}
                    	break;
                    default:
                        break;
                    }
                }else{
                     Mess.show(msg.obj.toString());
                }
            }else{
                Mess.show(msg.obj.toString());
            }
        }
    };      
    
    private  class MyAdapter extends BaseAdapter {  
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
            Object o = null;  
            try {  
                o = arrPayList.get(position);
            } catch (Exception e) {  
                e.printStackTrace();  
            }  
            return o;
        }  
  
        @Override  
        public long getItemId(int position) {  
            // Rows have no stable ids, so every row reports 0.
            return 0;  
        }  
  
        @Override  
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;  
            if (convertView == null) {  
                viewHolder = new ViewHolder();    
                convertView = mInflater.inflate(R.layout.item_recharge_list, null);  
                viewHolder.item_1 = (ImageView) convertView  
                        .findViewById(R.id.item_1);
                viewHolder.item_2 =(TextView)convertView
                		.findViewById(R.id.item_2);
                viewHolder.item_3 =(TextView)convertView
                		.findViewById(R.id.item_3);
                convertView.setTag(viewHolder);  
            } else {  
                viewHolder = (ViewHolder) convertView.getTag();  
            }  
            
            try {
				// The method's icon is shown only when img is not empty; otherwise the view is
				// removed from the layout.
				if(StringUtils.isNotEmpty(arrPayList.getJSONObject(position).get("img"))){
				    viewHolder.item_1.setVisibility(View.VISIBLE);
				    DisplayImage.displayImage(arrPayList.getJSONObject(position).get("img").toString(), viewHolder.item_1);
				}else{
				    viewHolder.item_1.setVisibility(View.GONE);
				}
                // The method name is followed by its tag in #db3652.
                viewHolder.item_2.setText(Html.fromHtml(arrPayList.getJSONObject(position).get("name").toString()+"<font color='#db3652'>"+arrPayList.getJSONObject(position).get("tag").toString()+"</font>"));
                viewHolder.item_3.setText(arrPayList.getJSONObject(position).get("content").toString());                
			} catch (Exception e) {
				// A row that fails here keeps whatever its recycled view last showed.
				e.printStackTrace();
			} 
            return convertView;  
        }  
  
        class ViewHolder {  
            ImageView item_1;
            TextView item_2;
            TextView item_3;
        }  
    } 
}
