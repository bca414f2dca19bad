/*
 * Exercises the com.Dralalia library through its public calls under Robolectric. The areas covered
 * are image loading with caching from a local HTTP server, the slide view with its page dots, the
 * DES, Base64, MD5 and NumUtil helpers, ExitManager, data binding into a list, the camera layout
 * and the radio group. Work finished on other threads is awaited with until, which runs the main
 * looper between polls so that posted results reach the views.
 */
package com.Dralalia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.Dralalia.activity.BaseActivity;
import com.Dralalia.core.bcl1;
import com.Dralalia.data.Binding;
import com.Dralalia.data.ISubject;
import com.Dralalia.data.IValueConverter;
import com.Dralalia.data.bclDataAdapter;
import com.Dralalia.tool.Base64;
import com.Dralalia.tool.DES;
import com.Dralalia.tool.ExitManager;
import com.Dralalia.tool.MD5;
import com.Dralalia.tool.NumUtil;
import com.Dralalia.widget.bclCameraLinearLayout;
import com.Dralalia.widget.bclImage;
import com.Dralalia.widget.bclRadioGroup;
import com.Dralalia.widget.bclSlideView;
import com.Dralalia.widget.listview.bclListView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

/** The com.Dralalia library's own jobs, used as a caller would. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	/**
	 * An empty BaseActivity subclass gives Robolectric a concrete activity to build and gives
	 * ExitManager.exit a class to keep.
	 */
	public static class CameraActivity extends BaseActivity {
	}

	/**
	 * Polls cond every 20 ms for up to 10 seconds and throws AssertionError on timeout. cond is
	 * checked before the looper is idled, so work already queued runs only after a first false
	 * check.
	 */
	static void until(BooleanSupplier cond) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/**
	 * Returns a blank PNG of the given size. The tests tell images apart only by their width.
	 */
	static byte[] png(int w, int h) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	static int shownWidth(ImageView v) {
		// Returns -1 while the view holds no bitmap, so until keeps waiting.
		return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() : -1;
	}

	/** bcl1.init, bclImage loading a URL (PicUtil, thread pool, cache), bclSlideView by URL and by resource. */
	@Test
	public void initLoadsPicturesAndSlideViewShowsThemWithDots() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		bcl1.init(ctx);
		// A file put into the temp folder between two init calls has to be gone after the second
		// call.
		File stale = new File(bcl1.getFileModule().getTempPath(), "stale");
		new FileOutputStream(stale).close();
		bcl1.init(ctx);
		assertFalse("init clears the temp folder", stale.exists());

		AtomicInteger hits = new AtomicInteger();
		// Port 0 picks a free loopback port. The handler counts requests and answers /a.png with a
		// 4-wide PNG and every other path with a 6-wide one, so the shown width tells which URL an
		// image came from.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			hits.incrementAndGet();
			byte[] body = png(ex.getRequestURI().getPath().equals("/a.png") ? 4 : 6, 3);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			bclImage image = new bclImage(ctx);
			image.loadUrl(base + "/a.png");
			until(() -> shownWidth(image) == 4);
			bclImage again = new bclImage(ctx);
			again.loadUrl(base + "/a.png");
			until(() -> shownWidth(again) == 4);
			// Two images loaded from one URL but only one request seen means the second load was
			// served from the cache.
			assertEquals("the second load comes from the cache", 1, hits.get());

			bclSlideView slide = new bclSlideView(ctx, null);
			List<String> events = new ArrayList<>();
			slide.setonPageChanged(new bclSlideView.Listener() {
				public void onPageClick(int index) { events.add("click " + index); }
				public void onPageSelected(int index) { events.add("selected " + index); }
			});
			slide.Create(new String[] { base + "/a.png", base + "/b.png" }, 10);
			List<View> pages = slide.getList();
			until(() -> shownWidth((ImageView) pages.get(0)) == 4 && shownWidth((ImageView) pages.get(1)) == 6);
			// The dot strip is the first child of the slide view's second child, with one dot per
			// page.
			ViewGroup dots = (ViewGroup) ((ViewGroup) slide.getChildAt(1)).getChildAt(0);
			assertEquals(2, dots.getChildCount());
			assertEquals(R.drawable.dou2, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
			slide.getViewPager().setCurrentItem(1);
			pages.get(1).performClick();
			assertEquals(Arrays.asList("selected 1", "click 1"), events);
			// After moving to page 1, the first dot uses dou1 and the second uses dou2, so dou2
			// marks the current page.
			assertEquals(R.drawable.dou1, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
			assertEquals(R.drawable.dou2, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());

			// Calling Create again with three resource ids replaces the pages and dots, giving
			// three of each.
			slide.Create(new int[] { R.drawable.dou1, R.drawable.dou2, R.drawable.dou1 }, 10);
			assertEquals(3, slide.getViewPager().getAdapter().getCount());
			assertNotNull(((BitmapDrawable) ((ImageView) slide.getList().get(2)).getDrawable()).getBitmap());
			assertEquals(3, ((ViewGroup) ((ViewGroup) slide.getChildAt(1)).getChildAt(0)).getChildCount());
		} finally {
			server.stop(0);
		}
	}

	/** DES round trip (Base64 text), MD5, NumUtil, ExitManager. */
	@Test
	public void desMd5NumUtilAndExitManager() throws Exception {
		// A new DES key is written with Java serialization, and DES.encrypt and DES.decrypt read
		// the key from that stream. Each call gets a fresh stream because the previous one has
		// already been read.
		Key key = KeyGenerator.getInstance("DES").generateKey();
		ByteArrayOutputStream ser = new ByteArrayOutputStream();
		new ObjectOutputStream(ser).writeObject(key);
		String plain = "夺宝 order=42&amount=1";
		String secret = DES.encrypt(plain, new ByteArrayInputStream(ser.toByteArray()));
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.DECRYPT_MODE, key);
		// Decrypting with the JDK Cipher, using the same "DES" transformation name, shows the
		// output is Base64 text of ciphertext over UTF-8 bytes.
		assertEquals(plain, new String(cipher.doFinal(java.util.Base64.getDecoder().decode(secret)), StandardCharsets.UTF_8));
		assertEquals(plain, DES.decrypt(secret, new ByteArrayInputStream(ser.toByteArray())));
		for (int n = 0; n < 5; n++) {
			// Inputs of length 0 to 4 cover the empty case and each remainder modulo 3, so every
			// padding form is compared with java.util.Base64.
			byte[] data = Arrays.copyOf(new byte[] { -1, 0, 127, -128, 63 }, n);
			String text = java.util.Base64.getEncoder().encodeToString(data);
			assertEquals(text, new String(Base64.encode(data)));
			assertArrayEquals(data, Base64.decode(text));
		}

		// The expected values are fixed hex digests for "abc" and the empty string. md5file of a
		// file holding "abc" has to equal the string digest.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.md5("abc"));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5.md5("", "UTF-8"));
		File f = File.createTempFile("md5", ".txt");
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write("abc".getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(MD5.md5("abc"), MD5.md5file(f.getPath()));
		for (int i = 0; i < 1000; i++) {
			int code = NumUtil.getRandomCode();
			// Every one of 1000 draws has to fall in the half-open range [5000, 55000).
			assertTrue(code >= 5000 && code < 55000);
		}

		Activity kept = Robolectric.buildActivity(CameraActivity.class).setup().get();
		Activity other = Robolectric.buildActivity(Activity.class).setup().get();
		ExitManager.getInstance().addActivity(kept);
		ExitManager.getInstance().addActivity(other);
		// With two activities registered, exit with a class finishes the other activity and leaves
		// kept running.
		ExitManager.getInstance().exit(kept, CameraActivity.class);
		assertTrue(other.isFinishing());
		assertFalse(kept.isFinishing());
		// The one-argument exit starts an Intent in the HOME category from kept.
		ExitManager.getInstance().exit(kept);
		assertTrue(shadowOf(kept).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	/** A subject's rows fill a bclListView through Bindings (format and converter; a missing key leaves the view). */
	@Test
	public void bindingsFillListRows() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		bcl1.init(ctx);
		bclDataAdapter adapter = new bclDataAdapter(ctx, com.sollenix.duobao.R.layout.item_found_news_list);
		// The converter divides the number by 100 with two decimals before the Binding applies its
		// format, so price 2500 becomes "25.00" and then "25.00元".
		IValueConverter yuan = new IValueConverter() {
			public Object Convert(Object fen) { return String.format("%.2f", ((Integer) fen) / 100.0); }
			public Object ConvertBack(Object yuan) { return null; }
		};
		adapter.setBinding(new Binding(com.sollenix.duobao.R.id.item_2, "name", "商品:%s"));
		adapter.setBinding(new Binding(com.sollenix.duobao.R.id.item_3, "price", "%s元", yuan));
		adapter.setBinding(new Binding(com.sollenix.duobao.R.id.item_5, "count"));
		bclListView list = new bclListView(ctx);
		list.setAdapter(adapter);
		adapter.setListView(list);

		List<Map<String, Object>> rows = new ArrayList<>();
		for (int i = 1; i <= 2; i++) {
			Map<String, Object> row = new HashMap<>();
			row.put("name", "手机" + i);
			row.put("price", 1250 * i);
			row.put("count", i * 10);
			rows.add(row);
		}
		Map<String, Object> unnamed = new HashMap<>();  // a row without the formatted key leaves its view as it is
		unnamed.put("price", 100);
		unnamed.put("count", 5);
		rows.add(unnamed);
		ISubject source = new ISubject() {
			public void readNotify() { adapter.onRead(this, rows); }
		};
		// The adapter is attached to the subject first, and readNotify then hands all three rows
		// to adapter.onRead.
		adapter.onAttach(source);
		source.readNotify();
		// Measuring and laying out at 480x800 makes the list create its row views, which the
		// asserts then read.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);

		assertEquals(3, list.getChildCount());
		// The third row has no "name" key, so item_2 keeps its empty text, while price 100 shows
		// as "1.00元".
		assertEquals("", ((TextView) list.getChildAt(2).findViewById(com.sollenix.duobao.R.id.item_2)).getText().toString());
		assertEquals("1.00元", ((TextView) list.getChildAt(2).findViewById(com.sollenix.duobao.R.id.item_3)).getText().toString());
		View second = list.getChildAt(1);
		assertEquals("商品:手机2", ((TextView) second.findViewById(com.sollenix.duobao.R.id.item_2)).getText().toString());
		assertEquals("25.00元", ((TextView) second.findViewById(com.sollenix.duobao.R.id.item_3)).getText().toString());
		assertEquals("20", ((TextView) second.findViewById(com.sollenix.duobao.R.id.item_5)).getText().toString());
		assertEquals("商品:手机1", ((TextView) list.getChildAt(0).findViewById(com.sollenix.duobao.R.id.item_2)).getText().toString());
	}

	/** A click on bclCameraLinearLayout takes a photo that comes back as a file; bclRadioGroup reports the checked child. */
	@Test
	public void cameraLayoutAndRadioGroup() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CameraActivity act = Robolectric.buildActivity(CameraActivity.class).setup().get();
		bcl1.init(act.getApplication());
		bclCameraLinearLayout camera = new bclCameraLinearLayout(act, null);
		// No photo has been taken yet, so getTempFile returns null.
		assertNull(camera.getTempFile());
		camera.performClick();
		// The click starts ACTION_IMAGE_CAPTURE for a result. The test then returns an 8x6 bitmap
		// in the "data" extra.
		ShadowActivity.IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
		Bitmap photo = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
		shadowOf(act).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		File file = camera.getTempFile();
		// The layout writes the photo into the library's temp folder, and decoding that file gives
		// width 8.
		assertTrue(file.getPath().startsWith(bcl1.getFileModule().getTempPath()));
		assertEquals(8, BitmapFactory.decodeFile(file.getPath()).getWidth());

		bclRadioGroup group = new bclRadioGroup(act, null);
		RadioButton a = new RadioButton(act);
		RadioButton b = new RadioButton(act);
		a.setId(View.generateViewId());
		b.setId(View.generateViewId());
		group.addView(a);
		group.addView(b);
		List<View> clicked = new ArrayList<>();
		// Both the checked state set in code on b and the tap on a reach the listener, in that
		// order.
		group.setOnClickListener(clicked::add);
		group.check(b.getId());
		a.performClick();
		assertEquals(Arrays.asList(b, a), clicked);
	}
}
