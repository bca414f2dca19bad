/*
 * Shows one item's "title" as the screen title and its "content" HTML in a web view, both read
 * again from the context JSON on every resume. The content is wrapped in CSS that scales images to
 * full width and enlarges the text. It is loaded with Configs.sWebUrl as the base URL, so relative
 * links and images resolve against it.
 */
package com.sollenix.duobao.view.lists;

import android.os.Bundle;

import com.sollenix.duobao.Configs;
import com.sollenix.duobao.R;
import com.sollenix.duobao.model.ui.webview.ProgressWebView;
import com.sollenix.duobao.view.P2pActivity;

import org.json.JSONObject;

/**
 * 更多信息
 * 
 */
public class ProjectInfoMoreActivity extends P2pActivity {

	JSONObject data_;

	ProgressWebView mContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_project_more);

		mContent = ((ProgressWebView) findViewById(R.id.view_content));
	}

	@Override
	public void onResume() {
		super.onResume();
		loadProjectInfo();
	}

	public void loadProjectInfo() {
		// Hides the right-hand header text.
		getTool().setVisibility(R.id.text_right, false);

		data_ = getTool().getContextJson();

		try {
			// A missing title throws before the content loads, so the page stays blank; the
			// exception is only printed.
			setTit(data_.getString("title"));
			mContent.loadDataWithBaseURL(
					Configs.sWebUrl,
					"<style type='text/css'>img{width: 100% !important; height: auto !important;} </style><div style='font-size:40px !important; line-height:50px !important;'>"
							+ data_.get("content").toString() + "</div>",
					"text/html", "utf-8", null);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
