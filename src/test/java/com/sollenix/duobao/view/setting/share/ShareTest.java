/*
 * Drives the product screen's share button under Robolectric and checks that picking a share
 * target reaches the analytics call. The config replaces MobclickAgent with ShadowMobclickAgent,
 * whose onEvent appends "eventId:value" to a static list. The test can then read what the share
 * listener sent instead of calling the analytics library.
 */
package com.sollenix.duobao.view.setting.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.Dralalia.tool.uiTool;
import com.sollenix.duobao.AppTest;
import com.sollenix.duobao.R;
import com.sollenix.duobao.view.lists.ProjectInfoActivity;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@Config(shadows = ShareTest.ShadowMobclickAgent.class, instrumentedPackages = "com.umeng.analytics")
public class ShareTest extends AppTest {

	/** Records the analytics events the share listener sends. */
	@Implements(MobclickAgent.class)
	public static class ShadowMobclickAgent {
		/**
		 * Static, so it outlives a single test; the test clears it before opening the screen, or
		 * events from earlier runs would satisfy the wait.
		 */
		static final List<String> events = new ArrayList<>();

		@Implementation
		protected static void onEvent(Context context, String eventId, String value) {
			events.add(eventId + ":" + value);
		}
	}

	@Test
	public void sharingAProductReachesTheListener() throws Exception {
		ShadowMobclickAgent.events.clear();
		ProjectInfoActivity product = open(ProjectInfoActivity.class, new Intent().putExtra(uiTool.sJsonIntent, "{\"id\":\"101\"}"));
		// The right-hand title button turns visible only after the screen has loaded, so the test
		// waits before reading or clicking it.
		until(() -> product.findViewById(R.id.text_right).getVisibility() == View.VISIBLE);
		assertEquals("分享", text(product, R.id.text_right));
		click(product, R.id.text_right);

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(texts(dialog.getWindow().getDecorView()).startsWith("分享\n短信\n朋友圈\n微信好友"));
		GridView targets = (GridView) dialog.findViewById(R.id.gview);
		assertEquals(6, targets.getAdapter().getCount());
		// Position 2 is the third cell. The event awaited next carries that cell's label, and the
		// dialog must be dismissed once the click is handled.
		targets.performItemClick(targets.getChildAt(2), 2, 0);
		until(() -> ShadowMobclickAgent.events.contains("android_share:微信好友"));
		assertTrue(!dialog.isShowing());
	}
}
