package com.sollenix.duobao.view.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.sollenix.duobao.AppTest;
import com.sollenix.duobao.R;
import com.sollenix.duobao.view.p2pApp;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: runs the app from its launcher activity on a fresh install against the replacement
 * server, goes through the guide as a user taps, then through the five tabs; prints each screen's
 * texts and writes a PNG of it under target/start/.
 * Run: mvn test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartApp extends AppTest {
	private final File dir = new File("target/start");
	private int shot;

	@Test
	public void start() throws Exception {
		dir.mkdirs();
		System.out.println("replacement server at " + server.getBaseUrl());
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(p2pApp.getApp().getPackageName());
		ResolveInfo launcher = p2pApp.getApp().getPackageManager().queryIntentActivities(launch, 0).get(0);
		launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
		@SuppressWarnings("unchecked")
		Activity welcome = open((Class<Activity>) Class.forName(launcher.activityInfo.name), launch);
		show(welcome, "welcome", null);

		BootActivity boot = follow(welcome, BootActivity.class);
		settle();
		show(boot, "guide page 1", null);
		android.support.v4.view.ViewPager pages = (android.support.v4.view.ViewPager) boot.findViewById(R.id.slide_view);
		pages.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		settle();
		show(boot, "guide page 2", null);
		pages.getChildAt(1).performClick();

		MainActivity main = follow(boot, MainActivity.class);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog shown: go register (closed with its close button)");
			dialog.findViewById(R.id.goreg_close).performClick();
		}
		settle();
		int[] tabs = {R.id.but_home, R.id.but_list, R.id.but_found, R.id.but_cart, R.id.but_my};
		String[] names = {"home", "latest draws", "found", "cart", "me"};
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			settle();
			show(main, "tab " + names[i], tab(main, i));
		}
	}

	/** Prints the texts of content (the whole screen when null) and writes a PNG of the screen. */
	private void show(Activity activity, String name, View content) throws Exception {
		// the content below the status bar (Robolectric reports no system-bar insets, so the bar's tint
		// would cover the top of the screen)
		View root = activity.findViewById(android.R.id.content);
		System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
		System.out.print(texts(content == null ? root : content));
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File(dir, String.format("%02d-%s.png", ++shot, name.replace(' ', '-')));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("-> " + file);
	}
}
