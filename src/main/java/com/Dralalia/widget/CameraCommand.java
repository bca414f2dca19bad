package com.Dralalia.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.Dralalia.activity.BaseActivity;

/**
 * 照相命令：启动系统相机，照相结束后把缩略图回调给 ICameraResult。
 */
public class CameraCommand implements BaseActivity.IBaseActEvent
{
	/** 照相结果的回调 */
	public interface ICameraResult
	{
		void onCameraResult(Bitmap photo);
	}

	/** Kept within the lower 16 bits, which FragmentActivity requires of request codes. */
	static final int REQUEST_CAMERA = 0x0CA1;

	ICameraResult result_;
	/** Set while this command waits for the camera, so only the command that started it answers. */
	boolean waiting_;

	public CameraCommand()
	{
	}

	public void setCameraResult(ICameraResult result)
	{
		result_ = result;
	}

	/**
	 * 开始照相。The command registers itself with the activity, which must have run
	 * BaseActivity.onCreate, and receives the result through onActivityResult.
	 * @param act 发起照相的Activity
	 */
	public void StartCamera(BaseActivity act)
	{
		act.setActivityResult(this);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try
		{
			act.startActivityForResult(intent, REQUEST_CAMERA);
			waiting_ = true;
		}
		catch (ActivityNotFoundException e)
		{
			// No camera app on the device; nothing is delivered.
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode != REQUEST_CAMERA || !waiting_)
			return;
		waiting_ = false;
		if (resultCode != Activity.RESULT_OK || data == null)
			return;
		// Without EXTRA_OUTPUT the camera returns a thumbnail in the "data" extra.
		Object photo = data.getExtras() != null ? data.getExtras().get("data") : null;
		if (photo instanceof Bitmap && result_ != null)
			result_.onCameraResult((Bitmap) photo);
	}

	@Override
	public void onPause()
	{
	}

	@Override
	public void onResume()
	{
	}

	@Override
	public void onDestroy()
	{
	}
}
