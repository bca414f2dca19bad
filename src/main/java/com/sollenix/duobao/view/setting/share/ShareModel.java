/*
 * Builds a share picker from three parallel arrays (display names, icons, share platforms) and
 * shares the configured title, text, target URL and a bundled image to whichever platform the user
 * taps. The constructor loads default title, content and URL from string resources, and the
 * setters can replace them before `show()`. `show()` creates the grid dialog once and reuses it. A
 * tap hides the dialog and passes the position to `onItemSelect`, which runs the share. A
 * successful share sends an analytics event carrying that entry's display name.
 */
package com.sollenix.duobao.view.setting.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;

import com.sollenix.duobao.R;
import com.sollenix.duobao.model.ui.dialog.GridDialog;
import com.sollenix.duobao.model.umeng.UmengConstants;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareModel{
	private Activity mContext;
	private GridDialog mGridDialog;
	
	private String shareTitle;
	private String shareContent;
    private String shareUrl;
    /**
     * These three arrays are parallel: index i of names, images and medias describes one entry, so
     * position 1 is the second name, the second icon and WEIXIN_CIRCLE. Replacing one array
     * without the others breaks that pairing.
     */
    private String[] arrShareNames = { "短信", "朋友圈", "微信好友", "邮箱", "QQ好友", "QQ空间"};
    private int[] arrShareImage = { R.drawable.share_sms, R.drawable.share_circle, R.drawable.share_wechat, R.drawable.share_mail, R.drawable.share_qq, R.drawable.share_qzone };
    private SHARE_MEDIA[] arrShareMedias = { SHARE_MEDIA.SMS,  SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.EMAIL, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE};
    
    /**
     * The activity is kept because it supplies the string resources, hosts the dialog and is the
     * context for the share action and the analytics call.
     */
    public ShareModel(Activity context){
    	this.mContext = context;
    	this.shareTitle = mContext.getString(R.string.share_title);
    	this.shareContent = mContext.getString(R.string.share_content);
    	this.shareUrl = mContext.getString(R.string.share_targeturl_mobile);
    }
    
	/**
	 * 获取标题
	 */
	public String getShareTitle() {
		return shareTitle;
	}
	
	/**
	 * 设置分享标题
	 */
	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	/**
	 * 获取分享内容
	 */
	public String getShareContent() {
		return shareContent;
	}
	
	/**
	 * 设置分享内容
	 */
	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	/**
	 * 获取分享地址
	 */
	public String getShareUrl() {
		return shareUrl;
	}
	
	/**
	 * 设置分享地址
	 */
	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String[] getShareNames() {
		return arrShareNames;
	}
	
	/**
	 * The dialog is built from the name and icon arrays passed at the first `show()`. Replacing an
	 * array afterwards changes what `onItemSelect` indexes but not what the dialog already
	 * displays.
	 */
	public void setShareNames(String[] arrShareNames) {
		this.arrShareNames = arrShareNames;
	}

	public int[] getShareImage() {
		return arrShareImage;
	}
	
	public void setShareImage(int[] arrShareImage) {
		this.arrShareImage = arrShareImage;
	}

	public SHARE_MEDIA[] getShareMedia() {
		return arrShareMedias;
	}
	
	public void setShareMedia(SHARE_MEDIA[] arrShareMedias) {
		this.arrShareMedias = arrShareMedias;
	}
    
    /**
     * The position comes from the grid click and indexes both the names and the medias arrays. A
     * position past either array's length throws.
     */
    private void onItemSelect(int nPostion){
    	final String sMediaName = getShareNames()[nPostion];
    	UMShareListener umShareListener = new UMShareListener() {
    		@Override
    		public void onResult(SHARE_MEDIA platform) {
    			// Only a successful share is recorded. Error and cancel do nothing. The event
    			// value is the display name, so tapping position 0 logs "短信".
    			UmengConstants.sendEventFunction(mContext, "android_share", sMediaName);
    		}

    		@Override
    		public void onError(SHARE_MEDIA platform, Throwable throwable) {

    		}

    		@Override
    		public void onCancel(SHARE_MEDIA platform) {

    		}
    	};        
        // The cast requires share_icon to be a bitmap resource. Any other drawable type would
        // throw ClassCastException here.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) mContext.getResources().getDrawable(R.drawable.share_icon);
        Bitmap bitmap = bitmapDrawable.getBitmap();

        UMImage image = new UMImage(mContext, bitmap);
        
    	// 分享
		new ShareAction(mContext)
		.withTitle(this.shareTitle)
		.setPlatform(getShareMedia()[nPostion])
		.setCallback(umShareListener)
		.withText(this.shareContent)
		.withTargetUrl(getShareUrl())
		.withMedia(image)
		.share();
    }
    
    public void show() {
    	// The dialog and its click listener are created only on the first call. Later calls just
    	// show the same dialog again.
    	if(this.mGridDialog==null){
    		this.mGridDialog = new GridDialog(mContext, getShareNames(), getShareImage());
    		mGridDialog.setTitle("分享");
            AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                	// The dialog is hidden before the share starts, so the platform's share screen
                	// does not open underneath it.
                	if (mGridDialog!=null && mGridDialog.isShowing()) {
                		mGridDialog.hide();
					}
                    onItemSelect(position);
                }
            };
            mGridDialog.setOnItemClickListener(mItemClickListener);
    	}
    	mGridDialog.show();
    }
}
