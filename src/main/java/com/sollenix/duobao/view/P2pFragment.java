/*
 * Base fragment whose gotoUrl opens the screen described by a JSON object. Its method field
 * chooses a web view for title and url, a project detail screen for sid, or an activity class
 * named by android_url. The array overload picks the object at a position and delegates to it.
 */
package com.sollenix.duobao.view;

import com.Dralalia.fragment.BaseFragment;
import com.sollenix.duobao.view.lists.ProjectInfoActivity;
import com.sollenix.duobao.view.webview.BaseWebViewActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class P2pFragment extends BaseFragment {

	/*传入json跳转到所配置的地址*/
	public void gotoUrl(final JSONObject obj){
		// title and url are read for every method, so if either is missing, no screen opens;
		// errors are printed.
		try {
			String sMethod=obj.getString("method"); //返回跳转方式0跳转到h5，1跳转到详情，2跳转到原生
			String sTitle=obj.getString("title");
			String sUrl = obj.getString("url");
			if(sMethod.equals("0")){
				JSONObject mData=new JSONObject();
				mData.put("title", sTitle);
				mData.put("url", sUrl);
				getTool().startActivity(BaseWebViewActivity.class,mData);
			}else if(sMethod.equals("1")){
				JSONObject arrData=new JSONObject();
				arrData.put("id", obj.getString("sid"));
				getTool().startActivity(ProjectInfoActivity.class,arrData);
			}else if(sMethod.equals("2")){
				getTool().startActivity((Class) Class.forName(obj.getString("android_url")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/*传入json跳转到所配置的地址*/
	public void gotoUrl(final JSONArray data,int position){
		// A bad position or a non-object entry is ignored without any output.
		try {
			gotoUrl(data.getJSONObject(position));
		} catch (Exception e) {
		}
	}
}
