/*
 * Turns a LinearLayout into a camera button: a click starts CameraCommand, the result comes back
 * through onCameraResult, and getTempFile later writes that bitmap as a JPEG.
 */
package com.Dralalia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.Dralalia.activity.BaseActivity;
import com.Dralalia.core.bcl1;
import com.Dralalia.tool.UiUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 照相布局类
 */
public class bclCameraLinearLayout extends LinearLayout implements CameraCommand.ICameraResult
{
	/**
	 * 构造函数，设置bclCameraLinearLayout的点击事件为 照相 CameraCommand 的开始 照相命令。
	 * 照相结束会自动回调 onCameraResult 。
	 * @param context
	 * @param attrs
	 */
	public bclCameraLinearLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// The layout preview has no activity or camera, so setup stops here.
		if (isInEditMode())
			return;
		// When UiUtil.check returns no BaseActivity, no command or click listener is attached, and
		// clicking does nothing.
		act_ = UiUtil.check(context);
		if (act_ == null)
			return;
		comm_ = new CameraCommand();
		comm_.setCameraResult(this);
		setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				comm_.StartCamera(act_);
			}
		});
	}

	CameraCommand comm_;
	BaseActivity act_;

	/**
	 * 照相成功
	 */
	/* (non-Javadoc)
	 * @see com.Dralalia.widget.CameraCommand.ICameraResult#onCameraResult(android.graphics.Bitmap)
	 */
	@Override
	public void onCameraResult(Bitmap photo)
	{
		photo_ = photo;
	}

	Bitmap photo_;

	/**
	 * 得到临时文件。如果 照相 失败。则返回 null。
	 * @return 返回 照相 的临时文件
	 */
	public File getTempFile()
	{
		// photo_ stays null until onCameraResult runs, so calling this before a successful shot
		// returns null.
		if (photo_ == null)
			return null;
		// Each call writes a new file from the same bitmap, with the JPEG extension appended to
		// the temp name.
		String bmpFile = bcl1.getFileModule().getTempFile();
		bmpFile += ".jpg";
		drawableTofile(photo_, bmpFile);
		return new File(bmpFile);
	}

	/**
	 * 这个方法会将位图以JPEG格式写入文件
	 * @param bitmap
	 * @param file
	 */
	public static void drawableTofile(Bitmap bitmap, String file)
	{
		File f = new File(file);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Quality 100 is the highest JPEG quality; the whole image is encoded in memory before
		// anything is written.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		byte[] bitmapdata = bos.toByteArray();
		// 将字节写入文件
		try (FileOutputStream fos = new FileOutputStream(f))
		{
			fos.write(bitmapdata);
		}
		catch (FileNotFoundException e1)
		{
			// Write errors are only printed, so the caller still receives a File that may be
			// missing or incomplete.
			e1.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

}
