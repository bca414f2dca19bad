/*
 * Shows one draw item's details and lets the user add it to the cart, share it, or open related
 * screens. On each resume or new intent, the item id is read from the context JSON, the passed
 * data is drawn at once, and request 20021 is posted with the reply going to mHandler. mHandler
 * replaces data_ and redraws through showDataView. data_ is the shared state read by the click
 * handlers, the share button and the timers. Three delayed loops run beside this: the slide pager,
 * the ten-step progress animation, and the draw countdown, which reloads the item when it reaches
 * zero.
 */
package com.sollenix.duobao.view.lists;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.Dralalia.widget.bclSlideView;
import com.sollenix.duobao.Configs;
import com.sollenix.duobao.R;
import com.sollenix.duobao.controller.data.CartData;
import com.sollenix.duobao.controller.interfaces.ClientParams;
import com.sollenix.duobao.controller.interfaces.InterfaceUtil;
import com.sollenix.duobao.model.utils.DisplayImage;
import com.sollenix.duobao.model.utils.Logs;
import com.sollenix.duobao.model.utils.StringUtils;
import com.sollenix.duobao.model.utils.TimeUtils;
import com.sollenix.duobao.view.Mess;
import com.sollenix.duobao.view.P2pActivity;
import com.sollenix.duobao.view.main.LoginActivity;
import com.sollenix.duobao.view.main.MainActivity;
import com.sollenix.duobao.view.main.ZoneActivity;
import com.sollenix.duobao.view.p2pApp;
import com.sollenix.duobao.view.setting.share.ShareModel;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProjectInfoActivity extends P2pActivity implements View.OnClickListener{
	PullToRefreshScrollView scroll_;
	/**
	 * The item JSON; it is null until getIntentData finds a context JSON and is replaced whole by
	 * each server reply.
	 */
	JSONObject data_;
	private ProgressBar but_invest;
	bclSlideView slide_view_;
	TextView self_tender, shopping_cart_num;
	/**
	 * Parsed from data_ "id"; 0 when it is missing or not a number, which makes refreshPrpject
	 * finish the screen.
	 */
	private long nId;
	
	private ShareModel mShareModel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_project_details);
		
		getTool().setVisibility(R.id.text_right, View.GONE);
		findViewById(R.id.but_more).setOnClickListener(this);
		findViewById(R.id.but_record).setOnClickListener(this);
		
		findViewById(R.id.but_winner_record).setOnClickListener(this);
		findViewById(R.id.but_winner_calculate).setOnClickListener(this);
		
		findViewById(R.id.but_bask).setOnClickListener(this);
		
		findViewById(R.id.but_add).setOnClickListener(this);
		findViewById(R.id.but_ok).setOnClickListener(this);
		findViewById(R.id.shopping_cart).setOnClickListener(this);
		findViewById(R.id.but_bottom_over).setOnClickListener(this);
		findViewById(R.id.but_winner_top).setOnClickListener(this);
		
		self_tender = (TextView)findViewById(R.id.self_tender);
		self_tender.setOnClickListener(this);
		
		slide_view_ = (bclSlideView) findViewById(R.id.slide_view);
		
		but_invest = (ProgressBar)findViewById(R.id.but_progress);
		
		shopping_cart_num = (TextView)findViewById(R.id.shopping_cart_num);
		
		mShareModel = new ShareModel(this);
		
		setTit("商品详情");
		init();
	}
	
	// Auto-advances the image slider every 3 seconds
    private Handler handler = new Handler() {  
        // Reschedules itself through changePage every 3000 ms and wraps from the last slide back
        // to 0. The loop ends only when data_ is null, picarr is missing or empty, or the screen is
        // destroyed.
        public void handleMessage(android.os.Message msg) {  
        	super.handleMessage(msg);  
        	try{
            	if(data_==null)
            		return;
            	if(data_.getJSONArray("picarr").length()<=0)
            		return;
            }catch(Exception e){
            	return;
            }
        	
        	try{
        		// With 4 slides, current item 3 wraps to 0; current item 1 moves to 2.
        		if(slide_view_.getList()!=null){
        			int nListSize = slide_view_.getList().size();
        			int nCurrentItem=slide_view_.getViewPager().getCurrentItem();
        			if((nListSize-1)==nCurrentItem)
        			{
        				slide_view_.getViewPager().setCurrentItem(0);
        			}else{
        				slide_view_.getViewPager().setCurrentItem(nCurrentItem+1);
        			}
        		}
        	}catch(Exception e)
        	{
        		e.printStackTrace();
        	}
        	// Reposts even when paging threw, so one bad step does not end the loop.
        	changePage();
        }
    };  

    /**
     * Every slide message uses what 0, so removeMessages(0) cancels the pending step.
     */
    private void changePage(){  
        handler.sendEmptyMessageDelayed(0, 3000);
    }  
	
	/**
	 * Pulling the scroll view reloads the item; mHandler calls onRefreshComplete on every reply,
	 * success or not, so the indicator always stops.
	 */
	public void init() {
		scroll_ = (PullToRefreshScrollView)findViewById(R.id.ScrollView_pull);
		scroll_.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) { 
				refreshPrpject();
			}			
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		
		// Runs on every resume, so returning from the cart or login updates the cart badge and the
		// purchase line.
		refreshIntentData();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the intent returned by getIntent, so later reads see the new item rather than
        // the first one.
        setIntent(intent);

		refreshIntentData();
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The slide loop and the draw countdown repost themselves; both end with the screen.
		handler.removeMessages(0);
		mCdHandler.removeCallbacks(runnable);
	}
	
	/**
	 * When no context JSON exists, data_ becomes null and nId keeps its previous value.
	 */
	private void getIntentData() {
		data_ = getTool().getContextJson();
			
		if (data_ != null) {
			try {
				// Going through toString accepts both a numeric and a string id: "123" gives 123,
				// and "abc" gives 0.
				nId = Long.parseLong(data_.get("id").toString());
			} catch (Exception e) {
				nId = 0;
			}
		}
	}
	
	private void refreshIntentData() {
		refreshCartNumber();
		
		getIntentData();
		// With no valid id, nothing is requested and the screen is left as is.
		if(nId>0){
			Logs.e("nID","id is "+nId);
			
			//直接刷新
			refreshPrpject();
			// Draws the passed data at once with the animation; the server reply later redraws
			// with bAnim false.
			showDataView(true);
		}
	}
	
	public void refreshCartNumber() {
		CartData mCartData = new CartData(this);
		int nNumber = mCartData.getCartData().length();
		
		shopping_cart_num.setVisibility(nNumber>0?View.VISIBLE:View.GONE);
		shopping_cart_num.setText(""+nNumber);
	}
	
	double nUserMoney = -1;
	/**
	 * Filled percentage from 0 to 100, rounded to two places by showDataView.
	 */
	private double nProgress;
	double nStartProgress=0.00;
	
	// Animates the progress bar towards nProgress in ten steps
	private Handler mAnimHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {  
        	super.handleMessage(msg);  
        	
        	// Each tick adds a tenth of the target: for 45, the bar goes 4.5, 9, 13.5 and so on
        	// every 100 ms, and the final tick sets the exact value.
        	nStartProgress+=1.00*(nProgress/10.00);
        	Logs.e("nProgress", "nStartProgress="+nStartProgress+"nProgress="+nProgress);
    		if(nStartProgress<nProgress)
    		{
    			// The int cast truncates, so 13.5 shows as 13.
    			but_invest.setProgress((int)StringUtils.parseDouble(nStartProgress,2));
    			mAnimHandler.sendEmptyMessageDelayed(0,100);
    		}else{
    			but_invest.setProgress((int)nProgress);
    		}
    	}
    };
    
    private void startProgressAnim(){
		nStartProgress=0.00;
		// A chain still running from an earlier start is dropped, so only one steps the bar.
		mAnimHandler.removeMessages(0);
		mAnimHandler.sendEmptyMessageDelayed(0,100);
	}
	
	/**
	 * Fields read outside the inner try blocks abort the rest of the redraw on failure, while each
	 * inner try lets one missing optional key skip only its own view.
	 */
	private void showDataView(boolean bAnim){
		try {
			double nAccountYes = Double.parseDouble(data_.get("canyurenshu").toString());
			double nAccount = Double.parseDouble(data_.get("zongrenshu").toString());
			
			// With 30 joined out of 200 needed, the result is 15.0.
			nProgress = StringUtils.parseDouble(nAccountYes / nAccount * 100,2);
			// Renders the issue number from qishu, then the title, then title2 in red through
			// Html.fromHtml.
			getTool().setText(R.id.but_name,
					Html.fromHtml("第(" + data_.get("qishu").toString() + ")期 "
							+ data_.get("title").toString()
							+ " <font color='#db3652'>"
							+ data_.get("title2").toString() + "</font>"));
			
			// Re-registered on each redraw; the share text reads data_ when tapped, and any
			// failure is ignored.
			setRight("分享", new View.OnClickListener() {
				@Override
				public void onClick(View v) {	
					try{
						mShareModel.setShareContent("1元就有机会获得  "+data_.get("title").toString()+"!快来试试吧");
						mShareModel.setShareTitle("分享一个好东西给你，");
						mShareModel.setShareUrl(Configs.sWebUrl+"/index.php/mobile/mobile/item/"+data_.get("id").toString());
						mShareModel.show();
					}catch(Exception e){
						
					}
				}
			});
			
			
			String sStatus;
			// An empty q_uid means in progress; otherwise q_showtime "Y" means being revealed, and
			// any other value means revealed.
			if(!StringUtils.isNotEmpty(data_.get("q_uid")))
			{
				sStatus = "进行中";
			}else{
				if(data_.getString("q_showtime").equals("Y"))
				{
					sStatus = "揭晓中";
				}else{
					sStatus = "已揭晓";
				}
			}
		
			// A logged-in user with buyDatail "0" is told they have not joined; otherwise the
			// count is shown. Logged-out users get a login prompt, which matches the self_tender
			// branch in onClick.
			self_tender.setText(Html.fromHtml (p2pApp.getApp().getUserInfo().isLogin()?
					(data_.getString("buyDatail").equals("0")?"您还没有参与本期购买哦 !":"您已参与本期购买<font color='#56a4f2'>"+data_.getString("buyDatail")+"</font>人次 ,查看<font color='#56a4f2'>幸运号码</font>"):
					"<font color='#56a4f2'>登录</font>以查看我的幸运号码~"));
			
			// showDataView runs twice per load, so the pending slide step is dropped before a new
			// loop starts, leaving only one loop running.
			if(handler!=null)
        		handler.removeMessages(0);
			try{
				JSONArray json_list = data_.getJSONArray("picarr");
				
				String[] image = new String[json_list.length()]; 
				for(int i = 0; i < json_list.length(); i++){   
					image[i] =json_list.getString(i);  
				}
				slide_view_.Create(image,10,-1,-1);
				if(json_list.length()>0){
					changePage();
				}
				
			}catch(Exception e){
				e.printStackTrace();
			}
			
			// The boolean given for each bottom and winner view follows the status: in progress
			// uses but_bottom_ing, being revealed adds but_bottom_over and but_winner, and
			// revealed also adds the winner top and calculate views.
			getTool().setVisibility(R.id.but_bottom_over, sStatus.equals("已揭晓")|| sStatus.equals("揭晓中"));
			getTool().setVisibility(R.id.but_bottom_ing, sStatus.equals("进行中"));
			getTool().setVisibility(R.id.but_winner_top, sStatus.equals("已揭晓"));
			getTool().setVisibility(R.id.but_winner_calculate, sStatus.equals("已揭晓"));
			
			getTool().setVisibility(R.id.but_winner, (sStatus.equals("已揭晓")|| sStatus.equals("揭晓中")));
			try{
				if(sStatus.equals("已揭晓")||sStatus.equals("揭晓中")){
					//需要更新检查的id
					boolean bHasLatest = StringUtils.isNotEmpty(data_.get("latestid"));
					getTool().setText(R.id.but_bottom_txt, bHasLatest?"新一期正在火热进行中…":"该商品已下架");
					getTool().setText(R.id.but_bottom_btn, bHasLatest?"立即前往":"购买其它商品");
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
			if(sStatus.equals("已揭晓")){
				try {
					DisplayImage.displayImage(data_.get("q_img").toString(), (ImageView)findViewById(R.id.but_winner_img));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					getTool().setText(R.id.but_winner_nums, "本期参与："+data_.get("winner_nums").toString()+"人次");
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					getTool().setText(R.id.but_winner_user, ("获奖者："+data_.get("user").toString()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
				try {
					getTool().setText(R.id.but_winner_time, ("揭晓时间："+data_.get("q_end_time").toString()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					getTool().setText(R.id.but_winner_code_title, "幸运号码：");
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					getTool().setText(R.id.but_winner_code, data_.get("q_user_code").toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(sStatus.equals("揭晓中")){
				try {
					getTool().setText(R.id.but_winner_code_title, "即将揭晓中  ");
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				//开始计时
				try {
					// djs is counted down one unit per second. With 3, the display shows 3, then
					// 2, 1 and 0 a second apart, and the item reloads on the tick after that.
					nCdTime = data_.getInt("djs");
					if(nCdTime>0)
					{
						getTool().setText(R.id.but_winner_code, ""+TimeUtils.countdown(nCdTime));
						// Cancels a countdown left from an earlier redraw so that only one
						// decrements nCdTime.
						mCdHandler.removeCallbacks(runnable);
						mCdHandler.postDelayed(runnable, 1000);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			getTool().setText(R.id.but_status, sStatus);
			getTool().setText(R.id.but_totle, "总需"+data_.get("zongrenshu").toString()+"人次");
			// Remaining slots are total minus joined: 200 − 30 gives 170.
			getTool().setText(R.id.but_extra, ""+(int)(nAccount-nAccountYes));
			
			// Only the first draw of a load animates, and only when there is something to fill;
			// the reply's redraw sets the bar directly.
			if (nProgress != 0&&bAnim)
			{
				startProgressAnim();
			}
			else
				but_invest.setProgress((int) nProgress);
			
			
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void onClick(View v) {
		// Branches on the clicked view's id; most branches open another screen with the current
		// data_.
		if(v.getId()==R.id.but_ok)
		{
			// Adds the item and then does the same as the shopping_cart branch.
			new CartData(getBaseContext()).addCart(data_);
			refreshCartNumber();
			
			JSONObject mJson = null;
			try {
				mJson = new JSONObject();
				mJson.put("item", 3);
			} catch (Exception e) {
				e.printStackTrace();
			}
			getTool().startActivity(MainActivity.class,mJson);
		}else if(v.getId()==R.id.but_more)
		{
			getTool().startActivity(ProjectInfoMoreActivity.class,data_);
		}else if(v.getId()==R.id.but_record)
		{
			getTool().startActivity(ProjectInfoRecordActivity.class,data_);
		}else if(v.getId()==R.id.but_winner_record)
		{
			getTool().startActivity(ProjectInfoWinnerActivity.class,data_);
		}else if(v.getId()==R.id.but_winner_calculate)
		{
			getTool().startActivity(ProjectInfoCalculateActivity.class,data_);
		}else if(v.getId()==R.id.but_bask)
		{
			getTool().startActivity(ProjectInfoBaskActivity.class,data_);
		}else if(v.getId()==R.id.self_tender)
		{
			if(p2pApp.getApp().getUserInfo().isLogin()){
				try {
					// Opens the code list only after at least one purchase; a missing buyDatail is
					// silently ignored.
					if(!data_.getString("buyDatail").equals("0"))
						getTool().startActivity(ProjectInfoCodeActivity.class,data_);
				} catch (Exception e) {
					
				}
			}else{
				getTool().startActivity(LoginActivity.class);
			}
		}else if(v.getId()==R.id.but_add)
		{
			new CartData(getBaseContext()).addCart(data_);
			refreshCartNumber();
		}else if(v.getId()==R.id.shopping_cart)
		{
			JSONObject mJson = null;
			try {
				mJson = new JSONObject();
				mJson.put("item", 3);
			} catch (Exception e) {
				e.printStackTrace();
			}
			getTool().startActivity(MainActivity.class,mJson);
		}else if(v.getId()==R.id.but_bottom_over)
		{
			try {
				boolean bHasLatest = StringUtils.isNotEmpty(data_.get("latestid"));
				
				if(bHasLatest)
				{
					// The next screen gets only an id, which getIntentData reads from its context
					// JSON.
					JSONObject mJson = new JSONObject();
					mJson.put("id", data_.get("latestid").toString());
					getTool().startActivity(ProjectInfoActivity.class,mJson);
				}	
				else
				{
					JSONObject mJson = null;
					try {
						mJson = new JSONObject();
						mJson.put("item", 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
					getTool().startActivity(MainActivity.class,mJson);
				}
			} catch (Exception e) {
				
			}
		}else if(v.getId()==R.id.but_winner_top)
		{
			try {
				JSONObject mJson = new JSONObject();
				// The winner's q_uid is sent to ZoneActivity under the key "uid".
				mJson.put("uid", data_.get("q_uid").toString());
				getTool().startActivity(ZoneActivity.class,mJson);
			} catch (Exception e) {
				
			}
		}
	}
	
	/**
	 * Posts request 20021 with _itemid and, when logged in, _uid, and the reply arrives on
	 * mHandler. Reaching here with no id shows an error and closes the screen, which can happen
	 * from a pull or a finished countdown.
	 */
	public void refreshPrpject() {
		if (nId <= 0) {
			Mess.show("商品id不得为空");
			finish();
		} else {
			JSONObject arrData = null;
			
			try {
				arrData = new JSONObject();
				arrData.put("_itemid", nId);
				
				if(p2pApp.getApp().getUserInfo().isLogin()){
					arrData.put("_uid", p2pApp.getApp().getUserInfo().getUserID());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			ClientParams params = new ClientParams(20021, arrData);
			InterfaceUtil.postServer(params, mHandler);
		}
	}

	Handler mHandler = new Handler() {
		// what 1 with arg1 1 is treated as success, and arg2 carries the request code. Every other
		// combination shows msg.obj as a message.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			scroll_.onRefreshComplete();
			// 更新ui
			if (msg.what == 1) {
				if (msg.arg1 == 1) {
					switch (msg.arg2) {
					case 20021:
						try {
							// Replaces data_ entirely; nId is not re-read from it.
							data_ = new JSONObject(msg.obj.toString());
							showDataView(false);
						} catch (Exception e) {
							e.printStackTrace();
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
		
	private int nCDTime = 0;
	private Handler mCutdownHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {  
        	super.handleMessage(msg);  
        }
    };
    
    // Counts down to the draw once per second, then reloads the item; stopped when the screen is
    // destroyed
    Handler mCdHandler = new Handler();
    /**
     * Remaining countdown ticks, set from djs and decremented once per second by runnable.
     */
    int nCdTime=0;
	Runnable runnable = new Runnable(){
        @Override
        public void run() {
            try{
            	if(nCdTime<=0){
            		// At zero, the item is reloaded; if the reply still has a positive djs,
            		// showDataView starts a new countdown, and otherwise the status display
            		// changes.
            		refreshPrpject();
            	}else{
                    // Reposts before decrementing, so the value shown drops by one each second
                    // until 0 is displayed.
                    mCdHandler.postDelayed(this, 1000);
                    nCdTime--;
                    getTool().setText(R.id.but_winner_code, ""+(TimeUtils.countdown(nCdTime)));
                    System.out.println("do...");
            	}
                
            }catch (Exception e) {
            	e.printStackTrace();
                System.out.println("exception...");
            }
        }
    };
    
}
