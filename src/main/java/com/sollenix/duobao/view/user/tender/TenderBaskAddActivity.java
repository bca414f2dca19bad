/*
 * Lets the user publish a post for an item: a title, content text, and one to six pictures taken
 * with the camera or picked from the gallery. Each picture is re-encoded as a JPEG in the cache
 * folder. fileList holds these files, thumbList holds a downsampled copy at the same index, and
 * PhotoAdapter shows them in a grid whose last cell opens the picker popup. addBask checks the
 * inputs and posts the fields with the files under interface code 21029. mHandler closes the
 * loading dialog and finishes on success. onDestroy deletes the cached files.
 */
package com.sollenix.duobao.view.user.tender;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.sollenix.duobao.R;
import com.sollenix.duobao.controller.interfaces.ClientParams;
import com.sollenix.duobao.controller.interfaces.InterfaceUtil;
import com.sollenix.duobao.model.ui.dialog.LoadingDialog;
import com.sollenix.duobao.model.ui.dialog.RuningDialog;
import com.sollenix.duobao.model.utils.StringUtils;
import com.sollenix.duobao.view.Mess;
import com.sollenix.duobao.view.P2pActivity;
import com.sollenix.duobao.view.p2pApp;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 晒单：为获得的商品（TenderBaskActivity待发布的一行）填写标题、内容并添加图片后发布
 */
public class TenderBaskAddActivity extends P2pActivity {
	/**
	 * When fileList holds 6 files, getCount drops the extra add cell, so no further picture can be
	 * picked.
	 */
	final int nMaxPhoto = 6; //最多图片数
	/**
	 * readBitmap halves gallery pictures until their longest side is at most 800 px.
	 */
	final int nPhotoSize = 800; //图片最长边
	/**
	 * The two request codes tell onActivityResult whether the result came from the gallery or the
	 * camera.
	 */
	final int REQUEST_ALBUM = 1;
	final int REQUEST_CAMERA = 2;

	EditText edit_title;
	EditText edit_content;
	GridView noScrollgridview;
	PhotoAdapter adapter;
	PopupWindow pop;
	RuningDialog mDialog = null;

	private JSONObject data_;
	private ArrayList<File> fileList = new ArrayList<File>();
	/** 已选图片的缩略图，与 fileList 一一对应，选图时解码一次 */
	private ArrayList<Bitmap> thumbList = new ArrayList<Bitmap>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bask_add);
		setTit("晒单");
		setRight("发布", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addBask();
			}
		});

		// data_ is the JSON handed in by the starting screen, and its "id" is sent as _itemid when
		// publishing.
		data_ = getTool().getContextJson();
		edit_title = (EditText) findViewById(R.id.edit_title);
		edit_content = (EditText) findViewById(R.id.edit_content);
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		adapter = new PhotoAdapter(this);
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//最后一格为添加
				if (position == fileList.size()) {
					// The add cell sits at index fileList.size(). Taps on picture cells are
					// ignored, and once the grid holds 6 pictures no cell has that index.
					pop.showAtLocation(noScrollgridview, Gravity.BOTTOM, 0, 0);
				}
			}
		});
		initPop();
	}

	private void initPop() {
		View view = LayoutInflater.from(this).inflate(R.layout.item_popupwindows, null);
		pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A transparent background, together with the focusable and outside-touchable settings,
		// lets taps outside the menu close it.
		pop.setBackgroundDrawable(new ColorDrawable(0));
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		// A tap on the popup's root area closes it without choosing anything.
		view.findViewById(R.id.parent).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		view.findViewById(R.id.item_popupwindows_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				try {
					// No output Uri is given, so the camera returns only a small Bitmap in the
					// "data" extra, which onActivityResult reads.
					startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
				} catch (Exception e) {
					Mess.show("无法打开相机");
				}
			}
		});
		view.findViewById(R.id.item_popupwindows_Photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				try {
					startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_ALBUM);
				} catch (Exception e) {
					Mess.show("无法打开相册");
				}
			}
		});
		view.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or a result without an Intent, leaves fileList and thumbList
		// unchanged.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		Bitmap bitmap = null;
		try {
			if (requestCode == REQUEST_ALBUM) {
				bitmap = readBitmap(data.getData());
			} else if (requestCode == REQUEST_CAMERA) {
				bitmap = (Bitmap) data.getExtras().get("data");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// bitmap is still null if decoding threw, if the extras had no "data", or if the request
		// code was neither of the two.
		if (bitmap == null) {
			Mess.show("图片无效，请重新选择");
			return;
		}
		try {
			// The name joins the current milliseconds and the list size; for example, the third
			// picture becomes bask_<millis>_2.jpg.
			File file = new File(getCacheDir(), "bask_" + System.currentTimeMillis() + "_" + fileList.size() + ".jpg");
			FileOutputStream out = new FileOutputStream(file);
			// The JPEG written here at quality 80 is what gets uploaded. The Bitmap itself is used
			// only to produce this file.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
			fileList.add(file);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 4 decodes the saved file at a quarter of its width and height, so
			// 800x600 becomes 200x150. The file and its thumbnail are added in the same step so
			// the two lists keep matching indexes.
			options.inSampleSize = 4;
			thumbList.add(BitmapFactory.decodeFile(file.getPath(), options));
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
			Mess.show("图片保存失败");
		}
	}

	/** 读取相册图片，按最长边缩小 */
	private Bitmap readBitmap(Uri uri) throws Exception {
		// The first pass only reads the picture's size into outWidth and outHeight, without
		// decoding any pixels.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = getContentResolver().openInputStream(uri);
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		options.inSampleSize = 1;
		// The sample size doubles while longest side / sample is over 800. For 3000x2000: 3000/1 =
		// 3000, 3000/2 = 1500, 3000/4 = 750, so it stops at 4 and the picture decodes to about
		// 750x500.
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > nPhotoSize) {
			options.inSampleSize *= 2;
		}
		// The stream is opened again because the bounds pass has already read the first one.
		options.inJustDecodeBounds = false;
		in = getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		return bitmap;
	}

	/**
	 * The checks run in this order: title, content, at least one picture. The first failure shows
	 * a message, and nothing is sent.
	 */
	public void addBask() {
		String sTitle = edit_title.getText().toString();
		String sContent = edit_content.getText().toString();
		if (!StringUtils.isNotEmpty(sTitle)) {
			Mess.show("晒单标题不得为空！");
			edit_title.requestFocus();
			return;
		}
		if (!StringUtils.isNotEmpty(sContent)) {
			Mess.show("晒单内容不得为空！");
			edit_content.requestFocus();
			return;
		}
		if (fileList.size() == 0) {
			Mess.show("请添加晒单图片！");
			return;
		}
		JSONObject arrData = null;
		try {
			arrData = new JSONObject();
			// The logged-in user's id and password go in the body next to the post fields.
			arrData.put("_uid", p2pApp.getApp().getUserInfo().getUserID());
			arrData.put("_password", p2pApp.getApp().getUserInfo().getUserPassWord());
			arrData.put("_itemid", data_.get("id").toString());
			arrData.put("_title", sTitle);
			arrData.put("_content", sContent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ClientParams params = new ClientParams(21029, arrData);
		// The picture files are sent with the request. The loading dialog opens after posting
		// starts, and mHandler closes it whatever the outcome.
		InterfaceUtil.postServer(params, mHandler, fileList);
		mDialog = LoadingDialog.getLoadingDialog(this, "正在发布");
		mDialog.show();
	}

	@Override
	protected void onDestroy() {
		// This also runs after a successful post, since finish leads here, so the cached JPEGs are
		// deleted in every case that reaches onDestroy.
		super.onDestroy();
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		}
		for (File file : fileList) {
			file.delete();
		}
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is dismissed before the result is checked, so it closes on both success
			// and error.
			if (mDialog != null) mDialog.dismiss();
			if (msg.what == 1 && msg.arg1 == 1) {
				Mess.show("晒单成功！");
				finish();
			} else {
				Mess.show(msg.obj.toString());
			}
		}
	};

	private class PhotoAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public PhotoAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		//已选图片加一格添加，满了不再显示添加
		public int getCount() {
			// For example, 3 pictures give 4 cells (the last one is the add cell), and 6 pictures
			// give exactly 6 cells.
			return fileList.size() < nMaxPhoto ? fileList.size() + 1 : fileList.size();
		}

		public Object getItem(int position) {
			// The add cell has no file, so getItem returns null for it.
			return position < fileList.size() ? fileList.get(position) : null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_published_grida, null);
			}
			ImageView item_grida_image = (ImageView) convertView.findViewById(R.id.item_grida_image);
			if (position < fileList.size()) {
				// This relies on thumbList having the same length and order as fileList.
				item_grida_image.setImageBitmap(thumbList.get(position));
			} else {
				item_grida_image.setImageResource(R.drawable.icon_addpic_unfocused);
			}
			return convertView;
		}
	}
}
