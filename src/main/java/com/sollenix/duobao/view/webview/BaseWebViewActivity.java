/*
 * Shows a web page in a ProgressWebView with a title and an optional share action, and exposes a
 * BaseWebviewInterface to page scripts as WebInterface. The url and title come from the context
 * JSON handed over through getTool(), or from intent extras when that JSON lacks them. Without
 * both, the screen closes and opens MainActivity. Loading happens only while the view has no url.
 */
package com.sollenix.duobao.view.webview;

import android.os.Bundle;
import android.view.View;

import com.sollenix.duobao.R;
import com.sollenix.duobao.model.ui.webview.ProgressWebView;
import com.sollenix.duobao.model.utils.Logs;
import com.sollenix.duobao.view.P2pActivity;
import com.sollenix.duobao.view.main.MainActivity;
import com.sollenix.duobao.view.setting.share.ShareModel;

import java.util.Set;

import org.json.JSONObject;

public class BaseWebViewActivity extends P2pActivity
{
	ProgressWebView mProgressWebView;
	JSONObject data_;
	private ShareModel mShareModel;
	
	/**
	 * Key in the context JSON; if it is absent or holds any value other than 0, the share action
	 * is shown.
	 */
	public static final String sShareParam = "showshare";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_project_more);
		mShareModel = new ShareModel(this);
		// The right-hand text stays hidden unless loadProjectInfo installs the share action.
		findViewById(R.id.text_right).setVisibility(View.INVISIBLE);
		setTit("页面详情");
		mProgressWebView = (ProgressWebView) findViewById(R.id.view_content);
		mProgressWebView.addJavascriptInterface(new BaseWebviewInterface(this), "WebInterface");
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Loaded on the first resume only, so coming back to the screen keeps the page the user
		// has reached.
		if (mProgressWebView.getUrl() == null)
			loadProjectInfo();
	}

	public void loadProjectInfo()
	{
		data_ = getTool().getContextJson();
		String sUrl = null;
		String sTitle = null;
		try
		{
			sUrl = data_.getString("url");
			sTitle = data_.getString("title");
			if(!data_.has(sShareParam) || !data_.getString(sShareParam).equals("0"))
			{
				this.setRight("分享", new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						mShareModel.show();
	
					}
				});
			}else
			{
				findViewById(R.id.text_right).setVisibility(View.INVISIBLE);
			}
			
			
		} catch (Exception e)
		{
			// Reached when data_ is null or lacks url or title; extras fill only the keys they
			// contain, so a url read from the JSON before the failure is kept unless the extras
			// also carry one. The share action is not set on this path.
			Bundle bun = getIntent().getExtras();
			if (bun != null)
			{
				Set<String> keySet = bun.keySet();
				for (String key : keySet)
				{
					Logs.e("keyyy",
							"key is " + key + ",val is " + bun.getString(key));
					if (key.equals("url"))
					{
						sUrl = bun.getString("url");
					} else if (key.equals("title"))
					{
						sTitle = bun.getString("title");
					}
				}
			}
		} finally
		{
			// Both values are required, and the share model gets the same url and title as the
			// page.
			if (sUrl != null && sTitle != null)
			{
				mProgressWebView.loadUrl(sUrl);
				setTit(sTitle);
				mShareModel.setShareUrl(sUrl);
				mShareModel.setShareTitle(sTitle);
				
			} else
			{
				finish();
				getTool().startActivity(MainActivity.class);
			}
		}

	}
}
