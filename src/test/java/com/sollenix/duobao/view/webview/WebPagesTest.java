/*
 * Checks the WebView screens through Robolectric's ShadowWebView, which records what each screen
 * asked to load. The first test covers HTML loaded against a base URL, a URL load that requires
 * login, and an agreement shown as text. The second checks that a page reached by a link is still
 * the one loaded after the screen stops and comes back.
 */
package com.sollenix.duobao.view.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.Dralalia.tool.uiTool;
import com.sollenix.duobao.AppTest;
import com.sollenix.duobao.R;
import com.sollenix.duobao.view.lists.ProjectInfoMoreActivity;
import com.sollenix.duobao.view.main.LoginActivity;
import com.sollenix.duobao.view.main.RegProtocolActivity;
import com.sollenix.duobao.view.user.rotary.RotaryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import stubserver.Periods;

/** The web pages: a product's description, the lucky wheel, the registration agreement. */
public class WebPagesTest extends AppTest {

	/**
	 * Every screen here uses view_content as its WebView. The shadow exposes the last loaded URL
	 * and the last loadDataWithBaseURL arguments.
	 */
	static ShadowWebView web(android.app.Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.view_content));
	}

	@Test
	public void descriptionWheelAndAgreement() throws Exception {
		String period = Periods.view(server.store, server.store.find("periods", "id", "103"), "").toString();
		ProjectInfoMoreActivity more = open(ProjectInfoMoreActivity.class, new Intent().putExtra(uiTool.sJsonIntent, period));
		assertEquals("笔记本电脑", text(more, R.id.text_tit));
		// The description HTML is loaded with the server as base, so a root-relative image path
		// such as /img/laptop-2.png resolves against the test server.
		assertEquals(server.getBaseUrl(), web(more).getLastLoadDataWithBaseURL().baseUrl);
		assertTrue(web(more).getLastLoadDataWithBaseURL().data.contains("<img src='/img/laptop-2.png'/>"));

		RotaryActivity guest = open(RotaryActivity.class, new Intent());
		// Without a login the wheel shows a toast, finishes and starts the login screen, all
		// before open returns.
		assertEquals("请先登录！", toast());
		assertTrue(guest.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

		login("1");
		RotaryActivity wheel = open(RotaryActivity.class, new Intent());
		assertEquals("幸运转盘", text(wheel, R.id.text_tit));
		assertEquals(server.getBaseUrl() + "/index.php/zhuanpan/zhuanpan/init/url/1", web(wheel).getLastLoadedUrl());

		RegProtocolActivity protocol = open(RegProtocolActivity.class, new Intent());
		until(() -> text(protocol, R.id.textview_content).startsWith("一元夺宝服务协议"));
		assertTrue(text(protocol, R.id.textview_content).contains("三、福分与红包"));
	}

	@Test
	public void aPageKeepsThePlaceReachedWhenTheScreenComesBack() throws Exception {
		String help = server.getBaseUrl() + "/index.php/mobile/article/help";
		String rules = server.getBaseUrl() + "/index.php/mobile/article/rules";
		Intent intent = new Intent().putExtra(uiTool.sJsonIntent, "{\"title\":\"新手指南\",\"url\":\"" + help + "\"}");
		ActivityController<BaseWebViewActivity> page = Robolectric.buildActivity(BaseWebViewActivity.class, intent).setup();
		assertEquals(help, web(page.get()).getLastLoadedUrl());
		((WebView) page.get().findViewById(R.id.view_content)).loadUrl(rules);  // a link in the page
		// If the screen reloaded its intent URL on the way back, the last loaded URL would be help
		// again; the assertion requires rules.
		page.pause().stop().restart().start().resume();  // the user leaves the app and comes back
		assertEquals(rules, web(page.get()).getLastLoadedUrl());
	}
}
