/*
 * Holds the logged-in user's record as a JSON object in memory; a null record means logged out,
 * and each getter then returns its default of an empty string, null or -1. setUserData stores the
 * record, registers a push alias built from the user id on a background task, and by default saves
 * the record as the last login through SPManage. Logout with a target screen removes the alias,
 * posts a logout request without waiting for a reply, clears the record and opens that screen.
 */
package com.sollenix.duobao.controller.data;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.Dralalia.tool.uiTool;
import com.sollenix.duobao.controller.interfaces.ClientParams;
import com.sollenix.duobao.controller.interfaces.InterfaceMethods;
import com.sollenix.duobao.controller.interfaces.InterfaceUtil;
import com.sollenix.duobao.model.utils.SPManage;
import com.sollenix.duobao.model.utils.StringUtils;
import com.sollenix.duobao.model.utils.ValidateUtil;
import com.sollenix.duobao.view.p2pApp;
import com.umeng.message.PushAgent;

import org.json.JSONObject;

public class UserInfo {
	/**
	 * The current user's record; null means nobody is logged in.
	 */
	JSONObject mUserData;

	public UserInfo() {
		this.init();
	}
	/**
	 * 注销方法
	 * 
	 * @param mAct
	 * @param mcls 注销后打开的界面，为null时回到桌面
	 */
	public void Logout( Activity mAct ,Class<?> mcls) {
		// With no target screen only the home screen is launched; the alias, the server logout and
		// the record are left untouched, so the user stays logged in.
		if ( mcls == null ) {
			Intent MyIntent = new Intent( Intent.ACTION_MAIN );
			MyIntent.addCategory( Intent.CATEGORY_HOME );
			mAct.startActivity( MyIntent );
		} else {
			// A null alias makes the task remove an alias instead of adding one.
			new AddAliasTask( null, "android" ).execute();
			
			JSONObject arrData= null;
			try {
				arrData = new JSONObject();
				// The uid comes from the user object returned by the app, not from this instance
				// directly.
				arrData.put( "uid" ,p2pApp.getApp().getUserInfo().getUserID() );
			} catch ( Exception e ) {
				e.printStackTrace();
			}
			ClientParams params = new ClientParams( InterfaceMethods.nLogOutMethod , arrData );
			// A null handler means the reply is never delivered; the request still runs on its own
			// thread.
			InterfaceUtil.postServer( params , null );
			JSONObject mJson=null;
			try {
				mJson=new JSONObject();
				// Extra data for the next screen, passed as a JSON string under
				// uiTool.sJsonIntent.
				mJson.put("item",4);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Clearing comes after the alias task is built and the logout payload is filled, since
			// both read the user id first.
			this.init();
			Intent intent = new Intent( mAct , mcls );
			if(mJson!=null)
			intent.putExtra( uiTool.sJsonIntent  ,mJson.toString());
			mAct.startActivity( intent );
		}
	}
	
	
	public void Logout( Activity mAct) {
		 Logout(mAct,null);
	}
	/**
	 * 初始化方法
	 */
	public void init() {
		this.mUserData = null;
	}
	
	public JSONObject getUserData()
	{
		return mUserData;
	}
	
	public void setUserData(JSONObject mUserData)
	{
		this.setUserData(mUserData, true);
	}
	
	
	/**
	 * 设置登录用户信息
	 * @param mUserData  用户数据
	 * @param bUpdateLoginData 是否更新本地用户保存数据
	 */
	public void setUserData(JSONObject mUserData,boolean bUpdateLoginData)
	{
		// The record is set before the task is built so getUserID reads the new uid; a null record
		// gives the alias "-1".
		this.mUserData=mUserData;
		new AddAliasTask( "" +               getUserID(), "android" ).execute();
		// Passing false skips saving the record as the last login, leaving the stored copy as it
		// was.
		if(bUpdateLoginData)
		{
			try {
				(new SPManage(p2pApp.getApp())).setLastUserData(mUserData);//保存上次登录信息
			} catch (Exception e) {}
		}
	}
	
	/**
	 * 获取登录用户帐号
	 * @return
	 */
	public String getUserAccount()
	{
		String sResultData="";
		if(isLogin())
		{
			try {
				// Mobile wins over email, and a field counts only if present and non-empty by
				// StringUtils.isNotEmpty; any exception leaves the empty string.
				if (getUserData().has("mobile")
						&& StringUtils.isNotEmpty(getUserData().get("mobile"))) {
					sResultData = getUserData().get("mobile").toString();
				} else if (getUserData().has("email")
						&& StringUtils.isNotEmpty(getUserData().get("email"))) {
					sResultData = getUserData().get("email").toString();
				}
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sResultData;
	}
	
	/**
	 * 获得登录用户名称
	 * @return
	 */
	public String getUserNames()
	{
		String sResultData="";
		if(isLogin())
		{
			try {
				// Fallback order is username, then mobile passed through
				// ValidateUtil.replacePhone, then email through ValidateUtil.replaceEmail; with
				// none of them the result is empty.
				if (getUserData().has("username")
						&& StringUtils.isNotEmpty(getUserData().get("username"))) {
					sResultData = getUserData().get("username").toString();
				} else if (getUserData().has("mobile")
						&& StringUtils.isNotEmpty(getUserData().get("mobile"))) {
					sResultData = ValidateUtil.replacePhone(getUserData().get("mobile").toString());
				} else if (getUserData().has("email")
						&& StringUtils.isNotEmpty(getUserData().get("email"))) {
					sResultData = ValidateUtil.replaceEmail(getUserData().get("email").toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sResultData;
	}
	

	/**
	 * 获得用户密码
	 * @return
	 */
	public String getUserPassWord()
	{
		// Returns null, not an empty string, when logged out or when the field is absent.
		String sResultData=null;
		if(isLogin())
		{
			try {
				if (getUserData().has("password")) {
					sResultData = getUserData().getString("password");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sResultData;
	}
	
	/**
	 * 获得用户手机号
	 * @return
	 */
	public String getUserPhone()
	{
		String sResultData=null;
		if(isLogin())
		{
			try {
				if (getUserData().has("mobile")) {
					sResultData = getUserData().getString("mobile");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sResultData;
	}
	
	/**
	 * 获得登录用户ID
	 * @return
	 */
	public long getUserID()
	{
		long nUserID=-1;
		if(isLogin())
		{
			try {
				// uid may be a number or a numeric string since it goes through toString; anything
				// unparseable leaves -1.
				nUserID = Long.parseLong(getUserData().get("uid").toString());
				
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return nUserID;
	}
	
	/**
	 * 判断是否登录 
	 * @return
	 */
	public boolean isLogin()
	{
		// Only the null check decides login, so an empty record still counts as logged in.
		return mUserData!=null;
	}
	
	
	
	/**
	 * Runs the push alias call off the main thread; its result is discarded because onPostExecute
	 * does nothing.
	 */
	class AddAliasTask extends AsyncTask<Void, Void , Boolean > {
        String alias;
        String aliasType;
        // The user whose alias a null alias removes, read when the task is made (Logout clears the user right after).
        String userId = "" + getUserID();

        public AddAliasTask( String aliasString , String aliasTypeString ) {
            this.alias = aliasString;
            this.aliasType = aliasTypeString;
        }

        @Override
        protected Boolean doInBackground( Void... params ) {
            try {
                PushAgent mPushAgent = PushAgent.getInstance( p2pApp.getApp() );
                // Any exception from the push call yields false.
                if ( alias != null )
                    return mPushAgent.addAlias( alias , aliasType );
                else {
                    return mPushAgent.removeAlias( userId , aliasType );
                }
            } catch ( Exception e ) {
            	e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute( Boolean result ) {
        }

    }
}
