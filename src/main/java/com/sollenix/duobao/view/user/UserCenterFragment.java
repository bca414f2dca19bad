/*
 * A tab fragment that shows either a login form or the account centre, depending on the app-wide
 * user's login state. `load_data` switches between the two views. When logged in, it renders the
 * cached user data and posts request 21011, whose reply `mHandler` stores and renders. The login
 * button validates the phone and password, shows a loading dialog and posts request 20001.
 * `mLoginHandler` handles that reply: it stores the user data, saves the phone and password, opens
 * MainActivity and calls `load_data` again. Other buttons open account activities or the
 * customer-service chat, and pull-to-refresh and `initData` both call `load_data`.
 */
package com.sollenix.duobao.view.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sollenix.duobao.R;
import com.sollenix.duobao.controller.interfaces.ClientParams;
import com.sollenix.duobao.controller.interfaces.InterfaceUtil;
import com.sollenix.duobao.model.ui.dialog.LoadingDialog;
import com.sollenix.duobao.model.utils.DisplayImage;
import com.sollenix.duobao.model.utils.SPManage;
import com.sollenix.duobao.model.utils.StringUtils;
import com.sollenix.duobao.model.utils.ValidateUtil;
import com.sollenix.duobao.view.Mess;
import com.sollenix.duobao.view.main.BaseSwitchFragment;
import com.sollenix.duobao.view.main.MainActivity;
import com.sollenix.duobao.view.main.RegActivity;
import com.sollenix.duobao.view.main.ZoneActivity;
import com.sollenix.duobao.view.p2pApp;
import com.sollenix.duobao.view.setting.AccountSettingActivity;
import com.sollenix.duobao.view.setting.MoreActivity;
import com.sollenix.duobao.view.user.account.MoneyRecordActivity;
import com.sollenix.duobao.view.user.account.RechargeActivity;
import com.sollenix.duobao.view.user.account.RewardListActivity;
import com.sollenix.duobao.view.user.account.ScoreRecordActivity;
import com.sollenix.duobao.view.user.recommend.RecommendActivity;
import com.sollenix.duobao.view.user.safe.ForgetPwdActivity;
import com.sollenix.duobao.view.user.tender.TenderBaskActivity;
import com.sollenix.duobao.view.user.tender.TenderGetActivity;
import com.sollenix.duobao.view.user.tender.TenderRecordActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.meiqia.core.callback.OnInitCallback;
import com.meiqia.meiqiasdk.uilimageloader.UILImageLoader;
import com.meiqia.meiqiasdk.util.MQConfig;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;
import com.soulrelay.uploadpic.view.RoundedImageView;

import java.util.HashMap;

import org.json.JSONObject;

public class UserCenterFragment extends BaseSwitchFragment implements View.OnClickListener {
	private RoundedImageView but_headpic_img;
	private TextView text_right;
	private TextView text_tit;
	private View activity_login_content;
	/**
	 * This scroll view holds the logged-in content. It is hidden while logged out, and `mHandler`
	 * ends its refresh animation.
	 */
	PullToRefreshScrollView scroll_;
	/**
	 * 用户登录验证
	 */
	public boolean isValidation()
	{
		boolean bState = false;
		String sPhone = getTool().getText(R.id.edit_p_phone);
		if(!ValidateUtil.isMobileNO(sPhone)){
			Mess.show("手机号码格式错误");
			getTool().setFocus(R.id.edit_p_phone);
			return bState;
		}
		String sPass = getTool().getText(R.id.edit_p_pass);
		if(ValidateUtil.isNotAllowPassWord(sPass))
		{
			Mess.show("密码不得为空");
			getTool().setFocus(R.id.edit_p_pass);
			return bState;
		}
		bState = true;
		return bState;
	}
	
	/**
	 * Exactly one of the scroll view and the login form is visible. When logged out, the last
	 * saved phone is prefilled only if it passes the mobile-number check, and focus then jumps to
	 * the password field. The outer catch absorbs errors such as a call made before the views are
	 * bound.
	 */
	private void initView(boolean bLogin)
	{
		try {
			text_tit.setText(bLogin?"账户中心":"请先登录");
			scroll_.setVisibility(bLogin? View.VISIBLE : View.GONE);
			activity_login_content.setVisibility(bLogin? View.GONE : View.VISIBLE);
			
			if(!bLogin){
				SPManage sp = new SPManage(getActivity());
				try {
					String sPhone = sp.getLastUserPhone();
					if(ValidateUtil.isMobileNO(sPhone))
					{
						getTool().setText(R.id.edit_p_phone, sPhone);
						getTool().setFocus(R.id.edit_p_pass);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void load_data()
	{
		boolean bLogin = p2pApp.getApp().getUserInfo().isLogin();
		initView(bLogin);
		if(bLogin){
			// 21011 must match the case label in `mHandler`. Otherwise the reply is received but
			// ignored.
			getUserInfo(21011);	
		}
	}
	
	/**
	 * A reply with what == 1 and arg1 == 1 is a successful login, and obj holds the user JSON. Any
	 * other combination shows obj as an error message. The loading dialog is dismissed in every
	 * case.
	 */
	Handler mLoginHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(mDialog!=null)mDialog.dismiss();
			if(msg.what==1)
			{
				if(msg.arg1==1)
				{
					try {
						JSONObject mUserData = new JSONObject(msg.obj.toString());
						p2pApp.getApp().getUserInfo().setUserData(mUserData);
						Mess.show("登录成功");
						SPManage sp = new SPManage(getActivity());
						sp.setLastUserPhone(getTool().getText(R.id.edit_p_phone));
						// The stored password is the `ValidateUtil.getUserPassWord` form, the same
						// value sent in the login request.
						sp.setLastUserPwd(ValidateUtil.getUserPassWord(getTool().getText(R.id.edit_p_pass)));

						// The password field is cleared only after the line above has read it.
						// Reversing the order would save the empty text. `load_data` then switches
						// the view according to the updated login state.
						getTool().setText(R.id.edit_p_pass,"");
						getTool().startActivity(MainActivity.class);
						load_data();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else
				{
					Mess.show(msg.obj.toString());
				}
			}
			else
			{
				Mess.show(msg.obj.toString());
			}
		};
	};
	
	
	/**
	 * 获取用户信息
	 * @param nMethod 接口方法号
	 */
	public void getUserInfo(int nMethod)
	{
		// Cached values are rendered first, so the screen is filled while the request is in
		// flight. The reply then re-renders through `mHandler`.
		refreshUserData();
		JSONObject arrData = null;
		try 
		{
			arrData = new JSONObject();
			arrData.put("_uid", p2pApp.getApp().getUserInfo().getUserID());
			arrData.put("_password", p2pApp.getApp().getUserInfo().getUserPassWord());
		} catch (Exception e) 
		{
		}
		ClientParams params = new ClientParams(nMethod, arrData);
		InterfaceUtil.postServer(params, mHandler);
	}
	
	/**
	 * 刷新个人信息
	 */
	public void refreshUserData()
	{
		// Each field sits in its own try block, so a missing key skips only that field. For
		// example, a reply without "img" still updates score, money and nickname. Money is parsed
		// as a double and shown with the suffix " 元".
		JSONObject mData = p2pApp.getApp().getUserInfo().getUserData();
		try {
			getTool().setText(R.id.but_use_score, mData.getString("score"));
		} catch (Exception e) {
			
		}
		try {
			getTool().setText(R.id.but_use_money, StringUtils.parseDouble(mData.get("money").toString())+" 元");
		} catch (Exception e) {
			
		}
		try {
			getTool().setText(R.id.but_nickname, p2pApp.getApp().getUserInfo().getUserNames());
		} catch (Exception e) {
			
		}
		try {
			DisplayImage.displayImage(mData.get("img").toString(), but_headpic_img, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * The pull-to-refresh animation is ended first, on success and failure alike. Among successful
	 * replies only method 21011 is handled, and all others are ignored. Failures show obj as a
	 * message.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				scroll_.onRefreshComplete();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(msg.what==1)
			{
				if(msg.arg1==1)
				{
					switch (msg.arg2) 
					{
					case 21011:
						// 用户信息
						try {
							JSONObject mData = new JSONObject(msg.obj.toString());
							p2pApp.getApp().getUserInfo().setUserData(mData);
							refreshUserData();
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					default:
						break;
					}
				}
				else
				{
					Mess.show(msg.obj.toString());
				}
			}
			else
			{
				Mess.show(msg.obj.toString());
			}
		};
	};

	/**
	 * The loading dialog is created by each login attempt and dismissed by `mLoginHandler`. It
	 * stays null until the first attempt.
	 */
	Dialog mDialog = null;

	/**
	 * 开启美洽
	 */
	public static void openMeiqia(final Activity act){
		// The method is static and takes the activity to launch from. On init success it fills
		// customer info only when logged in. Avatar and phone each have their own try block, so a
		// missing key just leaves that entry out. On failure a network-problem message is shown.
		MQConfig.init(act, "YOUR_MEIQIA_APP_KEY", new UILImageLoader(), new OnInitCallback() {
			@Override
			public void onSuccess(String clientId) {
				HashMap<String, String> info = new HashMap<>();
				if(p2pApp.getApp().getUserInfo().isLogin()){
					info.put("name", p2pApp.getApp().getUserInfo().getUserAccount());
					try{info.put("avatar", p2pApp.getApp().getUserInfo().getUserData().getString("img"));}catch (Exception e){}
					try{info.put("tel", p2pApp.getApp().getUserInfo().getUserData().getString("mobile"));}catch (Exception e){}
				}

				Intent intent = new MQIntentBuilder(act)
						.setClientInfo(info) // 设置顾客信息
						.build();
				act.startActivity(intent);
			}

			@Override
			public void onFailure(int code, String message) {
				Mess.show("在线客服初始化失败，请确保您的网络畅通！");
			}
		});
	}


	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.but_recharge)
		{
			getTool().startActivity(RechargeActivity.class);
		}
		else if(v.getId()==R.id.but_more)
		{
			getTool().startActivity(MoreActivity.class);
		}
		else if(v.getId()==R.id.but_headpic_img)
		{
			try {
				JSONObject arrUser = p2pApp.getApp().getUserInfo().getUserData();
				// The display name is added under "user", so ZoneActivity receives it together
				// with the profile data. Any failure is silently ignored and nothing opens.
				arrUser.put("user", p2pApp.getApp().getUserInfo().getUserNames());
				getTool().startActivity(ZoneActivity.class, arrUser);
			} catch (Exception e) {
			}
		}
		else if(v.getId() == R.id.nine_1)//投标记录
		{
			getTool().startActivity(TenderRecordActivity.class);
		}
		else if(v.getId() == R.id.nine_2)//资金记录
		{
			getTool().startActivity(MoneyRecordActivity.class);
		}
		else if(v.getId() == R.id.nine_3)//积分记录
		{
			getTool().startActivity(ScoreRecordActivity.class);
		}
		else if(v.getId() == R.id.nine_4)//奖励列表
		{
			getTool().startActivity(RewardListActivity.class);
		}
		else if(v.getId() == R.id.nine_5)//推荐注册
		{
			getTool().startActivity(RecommendActivity.class);
		}
		else if(v.getId() == R.id.nine_6)
		{
			getTool().startActivity(TenderGetActivity.class);
		}
		else if(v.getId() == R.id.nine_7)//晒单
		{
			getTool().startActivity(TenderBaskActivity.class);
		}
		else if(v.getId() == R.id.nine_8)//在线客服
		{
			openMeiqia(getActivity());
		}
		else if(v.getId() == R.id.nine_9)//账户设置
		{
			getTool().startActivity(AccountSettingActivity.class);
		}
		else if(v.getId() == R.id.but_p_ok)//登陆
		{
			// The login request sends the phone as account and the transformed password as method
			// 20001. Its reply goes to `mLoginHandler`, not `mHandler`.
			if(isValidation()){
				JSONObject arrData = new JSONObject();
				try 
				{
					arrData.put("_account", getTool().getText(R.id.edit_p_phone));
					arrData.put("_password", ValidateUtil.getUserPassWord(getTool().getText(R.id.edit_p_pass)));
				} catch (Exception e) 
				{
					e.printStackTrace();
				}
				// The dialog is shown before the post, so it covers the whole request until
				// `mLoginHandler` dismisses it.
				mDialog = LoadingDialog.getLoadingDialog(getActivity());
				mDialog.show();
				ClientParams params = new ClientParams(20001, arrData);
				InterfaceUtil.postServer(params, mLoginHandler);
			}
		}
		else if(v.getId() == R.id.textview_forget)//忘记密码
		{
			getTool().startActivity(ForgetPwdActivity.class);
		}
		else if(v.getId() == R.id.but_p_reg)//注册
		{
			 getTool().startActivity(RegActivity.class);
		}
	}

	
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container) {
		View contentView = inflater.inflate(R.layout.fragment_mine, container, false);
		scroll_ = (PullToRefreshScrollView) contentView.findViewById(R.id.ScrollView_pull);
		
		but_headpic_img = (RoundedImageView)contentView.findViewById(R.id.but_headpic_img);
		but_headpic_img.setOnClickListener(this);
		contentView.findViewById(R.id.but_back).setVisibility(View.INVISIBLE);
		text_right = (TextView)contentView.findViewById(R.id.text_right);
		text_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getTool().startActivity(MoreActivity.class);
			}
		});
		text_right.setVisibility(View.VISIBLE);
		text_right.setText("更多");
		
		text_tit = (TextView)contentView.findViewById(R.id.text_tit);
		activity_login_content = contentView.findViewById(R.id.activity_login_content);
		

		contentView.findViewById(R.id.but_recharge).setOnClickListener(this);
		contentView.findViewById(R.id.nine_1).setOnClickListener(this);
		contentView.findViewById(R.id.nine_2).setOnClickListener(this);
		contentView.findViewById(R.id.nine_3).setOnClickListener(this);
		contentView.findViewById(R.id.nine_4).setOnClickListener(this);
		contentView.findViewById(R.id.nine_5).setOnClickListener(this);
		contentView.findViewById(R.id.nine_6).setOnClickListener(this);
		contentView.findViewById(R.id.nine_7).setOnClickListener(this);
		contentView.findViewById(R.id.nine_8).setOnClickListener(this);
		contentView.findViewById(R.id.nine_9).setOnClickListener(this);
		contentView.findViewById(R.id.but_more).setOnClickListener(this);
		// Pulling down reruns `load_data`. While logged out no request is posted, and nothing here
		// ends the refresh animation.
		scroll_.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				load_data();
			}
		});
		contentView.findViewById(R.id.but_p_ok).setOnClickListener(this);
		contentView.findViewById(R.id.but_p_reg).setOnClickListener(this);
		contentView.findViewById(R.id.textview_forget).setOnClickListener(this);
		return contentView;
	}

	@Override
	public void initData() {
		load_data();
	}
}
