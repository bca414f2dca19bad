/*
 * Shows the logged-in user's account settings (nickname, email, phone, gesture lock state and
 * avatar) and sends each tap to the screen that changes that item. Each time the screen comes to
 * the front, and on pull-to-refresh, it first redraws from the user data cached on the app object
 * and then posts request 21011 to the server. mHandler stores the returned JSON back into that
 * cache and redraws. Changing the avatar runs through activity results: an album pick (2000) or a
 * camera shot (2001) leads to a crop. A finished crop (2002) uploads the temp file as request
 * 21012, and the reply's image URL is then shown.
 */
package com.sollenix.duobao.view.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.ScrollView;

import com.sollenix.duobao.R;
import com.sollenix.duobao.controller.interfaces.ClientParams;
import com.sollenix.duobao.controller.interfaces.InterfaceUtil;
import com.sollenix.duobao.model.ui.gesture.GestureEditActivity;
import com.sollenix.duobao.model.ui.gesture.GestureManageActivity;
import com.sollenix.duobao.model.utils.DisplayImage;
import com.sollenix.duobao.model.utils.SPManage;
import com.sollenix.duobao.model.utils.StringUtils;
import com.sollenix.duobao.model.utils.ValidateUtil;
import com.sollenix.duobao.view.Mess;
import com.sollenix.duobao.view.P2pActivity;
import com.sollenix.duobao.view.main.MainActivity;
import com.sollenix.duobao.view.p2pApp;
import com.sollenix.duobao.view.user.safe.ChangePwdActivity;
import com.sollenix.duobao.view.user.safe.ChangeUserNameActivity;
import com.sollenix.duobao.view.user.safe.MailBindActivity;
import com.sollenix.duobao.view.user.safe.PhoneBindActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.soulrelay.uploadpic.utils.CommonUtils;
import com.soulrelay.uploadpic.utils.FileUtil;
import com.soulrelay.uploadpic.utils.ToastUtils;
import com.soulrelay.uploadpic.view.CoverSelelctPopupWindow;
import com.soulrelay.uploadpic.view.RoundedImageView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class AccountSettingActivity extends P2pActivity implements View.OnClickListener {
    /**
     * Round avatar view. It is filled from the cached user data, set straight from the cropped
     * bitmap before upload, and set again from the URL in the upload reply.
     */
    RoundedImageView but_headpic_img;
    /**
     * Pull-to-refresh container. mHandler stops its spinner on every server reply, whether it
     * succeeded or failed.
     */
    PullToRefreshScrollView scroll_;
    /**
     * Snapshot of the cached user data, taken by refreshUserData. The email and phone buttons
     * check it; a null or missing key there is caught and opens the binding screen.
     */
    private JSONObject mData;
    /**
     * Created anew on each avatar tap. itemsOnClick dismisses it, so that listener relies on this
     * field already holding the popup that was shown.
     */
    private CoverSelelctPopupWindow coverSelelctPopupWindow;
    /**
     * Listener for the popup's buttons. The popup is dismissed first; the tap is then ignored when
     * CommonUtils.isFastDoubleClick reports it came too soon after the previous one.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        //为弹出窗口实现监听类
        public void onClick(View v) {
            coverSelelctPopupWindow.dismiss();
            if (!CommonUtils.isFastDoubleClick()) {
                switch (v.getId()) {
                    case R.id.btn_album:
                        // Picks any image from external storage; the chosen URI comes back to
                        // onActivityResult under request code 2000.
                        Intent intent1 = new Intent(Intent.ACTION_PICK, null);
                        intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(intent1, 2000);
                        break;
                    case R.id.btn_photo_graph:
                        //判断是否有相机
                        if (CommonUtils.isExistCamera(AccountSettingActivity.this)) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The camera writes the full image into the raw head-photo file
                            // instead of returning it. The 2001 branch reads that same file back
                            // by its path.
                            Uri imageUri = Uri.fromFile(FileUtil.getHeadPhotoFileRaw());
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                            //拍照后照片会被保存到你上面指定的文件中，应用中只要把图片显示在ImageView即可
                            intent.putExtra("orientation", 0);
                            startActivityForResult(intent, 2001);
                        } else {
                            // Without a camera only a message is shown and no activity is started.
                            Mess.show(getResources().getString(R.string.user_no_camera));
                        }
                        break;

                    default:

                        break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        but_headpic_img = (RoundedImageView) findViewById(R.id.but_headpic_img);
        findViewById(R.id.but_headpic).setOnClickListener(this);
        findViewById(R.id.but_email).setOnClickListener(this);
        findViewById(R.id.but_phone).setOnClickListener(this);
        findViewById(R.id.but_password).setOnClickListener(this);
        findViewById(R.id.but_gesture).setOnClickListener(this);
        findViewById(R.id.but_nickname).setOnClickListener(this);
        findViewById(R.id.but_exit).setOnClickListener(this);

        findViewById(R.id.but_address).setOnClickListener(this);
        // 添加链接按钮
        findViewById(R.id.more_logo).setOnClickListener(this);
        // Runs after the listeners are wired and only sets the title and the refresh listener. The
        // first data load happens in onResume.
        init();
    }

    public void init() {
        setTit("账户设置");
        scroll_ = (PullToRefreshScrollView) findViewById(R.id.ScrollView_pull);
        scroll_.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // A pull reloads both the local view and the server data; mHandler ends the
                // refresh when the reply arrives.
                load_data();
            }
        });
    }

    // 每次画面转换到前面时触发
    @Override
    public void onResume() {
        super.onResume();

        //Set the initial position of menu item as INVISIBLE
        getTool().setVisibility(R.id.but_gesture, false);
        // Runs on every resume, so changes made in the bind, rename or gesture screens show when
        // the user comes back.
        load_data();
    }

    public void load_data() {
        // Redrawing from the cache first fills the screen at once; the 21011 reply then redraws it
        // with fresh data.
        refreshUserData();
        // mHandler's switch routes the reply to this request code, arriving in arg2, to the branch
        // that stores user data.
        getUserInfo(21011);
    }


    /**
     * A gesture counts as set when the stored gesture string is non-empty. This decides both the
     * row label and which gesture screen opens.
     */
    private boolean isSetGesture() {
        SPManage mSp = new SPManage(this);
        return mSp.getGesture().length() > 0;
    }

    public void getUserInfo(int nMethod) {
        // Any exception while filling the body is swallowed, and the request is still posted with
        // whatever was put.
        JSONObject arrData = null;
        try {
            arrData = new JSONObject();
            arrData.put("_uid", p2pApp.getApp().getUserInfo().getUserID());
            arrData.put("_password", p2pApp.getApp().getUserInfo().getUserPassWord());
        } catch (Exception e) {
        }
        ClientParams params = new ClientParams(nMethod, arrData);
        // The reply comes back asynchronously to mHandler; nothing here waits for it.
        InterfaceUtil.postServer(params, mHandler);
    }

    public void refreshUserData() {
        // The gesture label comes from local storage, not from the server data.
        getTool().setText(R.id.but_gesture_txt, isSetGesture() ? "已设置" : "未设置");
        // Each field below is in its own try, so a missing key or a null mData leaves only that
        // row's text as it was.
        mData = p2pApp.getApp().getUserInfo().getUserData();
        try {
            getTool().setText(R.id.but_nickname_txt, StringUtils.isNotEmpty(mData.getString("username")) ? mData.getString("username") : "未设置");
        } catch (Exception e) {
        }

        try {
            boolean bEmailSet = StringUtils.isNotEmpty(mData.getString("email"));
            // A non-empty email is shown through ValidateUtil.replaceEmail rather than as stored;
            // an empty one shows 未绑定. The phone row below follows the same rule.
            getTool().setText(R.id.but_email_txt, bEmailSet ? ValidateUtil.replaceEmail(mData.getString("email")) : "未绑定");
        } catch (Exception e) {
        }

        try {
            boolean bPhoneSet = StringUtils.isNotEmpty(mData.getString("mobile"));
            getTool().setText(R.id.but_phone_txt, bPhoneSet ? ValidateUtil.replacePhone(mData.getString("mobile")) : "未绑定");
        } catch (Exception e) {
        }

        try {
            // The avatar URL is read from the "img" key; any failure is only logged.
            DisplayImage.displayImage(mData.get("img").toString(), but_headpic_img,
                    0, R.drawable.member);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles server replies. A reply counts as success only when what == 1 and arg1 == 1, with
     * arg2 carrying the request code; any other combination shows msg.obj as a message.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Stopped before the result is checked, so a failed pull does not leave the spinner
            // running.
            scroll_.onRefreshComplete();
            if (msg.what == 1) {
                if (msg.arg1 == 1) {
                    switch (msg.arg2) {
                        case 21011:
                            try {
                                // This local mData shadows the field. refreshUserData then reloads
                                // the field from the cache just updated, so the two match.
                                JSONObject mData = new JSONObject(msg.obj.toString());
                                p2pApp.getApp().getUserInfo()
                                        .setUserData(mData);
                                refreshUserData();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 21012:
                            // The upload succeeded, so the raw and temp photo files are removed
                            // and msg.obj is used as the new image URL.
                            FileUtil.deleteTempAndRaw();
                            Mess.show("修改头像成功！");
                            DisplayImage.displayImage(msg.obj.toString(), but_headpic_img);
                            break;
                    }
                } else {
                    Mess.show(msg.obj.toString());
                }
            } else {
                Mess.show(msg.obj.toString());
            }
        }
    };

@Override
public void onClick(View v) {
    if (v.getId() == R.id.but_email) {
        try {
            // Uses get, which throws on a missing key; the catch then opens the binding screen. An
            // empty value also opens it, and only a non-empty value blocks rebinding. The phone
            // branch follows the same rule.
            boolean bEmailSet = StringUtils.isNotEmpty(mData.get("email"));
            if (bEmailSet) {
                Mess.show("您已经绑定邮箱了哦！");
            } else {
                getTool().startActivity(MailBindActivity.class);
            }
        } catch (Exception e) {
            getTool().startActivity(MailBindActivity.class);
        }
    } else if (v.getId() == R.id.but_password) {
        getTool().startActivity(ChangePwdActivity.class);
    } else if (v.getId() == R.id.but_headpic) {
        // The popup is shown at the bottom centre of the window that holds the avatar view.
        coverSelelctPopupWindow = new CoverSelelctPopupWindow(
                AccountSettingActivity.this, itemsOnClick);
        // 显示窗口
        coverSelelctPopupWindow.showAtLocation(but_headpic_img, Gravity.BOTTOM
                | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
    } else if (v.getId() == R.id.but_gesture) {
        getTool()
                .startActivity(
                        isSetGesture() ? GestureManageActivity.class
                                : GestureEditActivity.class);
    } else if (v.getId() == R.id.but_exit) {
        // 退出时清空保存的密码
        SPManage mCurSpManage = new SPManage(this);
        // The saved password is cleared before Logout, which is handed MainActivity as the screen
        // to go to.
        mCurSpManage.setLastUserPwd("");
        p2pApp.getApp().getUserInfo().Logout(this, MainActivity.class);

    // 拨打客服电话
    } else if (v.getId() == R.id.more_logo) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
        // the call.
        Intent intent = new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:01000000000"));
        startActivity(intent);
    } else if (v.getId() == R.id.but_nickname) {
        getTool().startActivity(ChangeUserNameActivity.class);

    } else if (v.getId() == R.id.but_phone) {
        try {
            boolean bSet = StringUtils.isNotEmpty(mData.get("mobile"));
            if (bSet) {
                Mess.show("您已经绑定手机了哦！");
            } else {
                getTool().startActivity(PhoneBindActivity.class);
            }
        } catch (Exception e) {
            getTool().startActivity(PhoneBindActivity.class);
        }
    } else if (v.getId() == R.id.but_address) {
        getTool().startActivity(AddressListActivity.class);

    }
}


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 2000 and 2001 come from the popup's album and camera intents; 2002 is handled as
        // the crop result.
        switch (requestCode) {
            case 2000:
                if (resultCode == RESULT_OK) {
                    // A pick with no URI shows a toast and returns without cropping.
                    if (data.getData() == null) {
                        ToastUtils.toast(AccountSettingActivity.this, getString(R.string.pic_not_valid));
                        return;
                    }
                    CommonUtils.cutPhoto(AccountSettingActivity.this, data.getData(), true);
                }
                break;
            case 2001:

                //检验是否照片拍摄成功
                if (resultCode == RESULT_OK) {
                    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                    // Sample size 2 decodes at half the width and height, a quarter of the pixels;
                    // for example 4000x3000 becomes 2000x1500.
                    bitmapOptions.inSampleSize = 2;
                    // The rotation is read from the same raw file the camera wrote, and the
                    // decoded bitmap is turned by that angle before it is cached and cropped.
                    int degree = FileUtil.readPictureDegree(FileUtil.getHeadPhotoDir() + "user_photo_raw.jpg");
                    Bitmap cameraBitmap = BitmapFactory.decodeFile(FileUtil.getHeadPhotoDir() + "user_photo_raw.jpg", bitmapOptions);

                    cameraBitmap = FileUtil.rotaingImageView(degree, cameraBitmap);
                    FileUtil.saveCutBitmapForCache(this, cameraBitmap);
                    CommonUtils.cutPhoto(this, Uri.fromFile(FileUtil.getHeadPhotoFileRaw()), true);


                }
                break;
            //裁剪图片结果
            case 2002:
                // A cancelled crop uploads nothing, and the avatar stays as it was.
                if (resultCode != RESULT_OK) break;// 取消裁剪：不上传
                String coverPath = FileUtil.getHeadPhotoDir() + "user_photo_temp.jpg";

                Bitmap bitmap = BitmapFactory.decodeFile(coverPath);
                // The preview is set before the upload finishes. It stays even if the server then
                // reports a failure.
                but_headpic_img.setImageBitmap(bitmap);
                JSONObject arrData = null;
                try {
                    arrData = new JSONObject();
                    arrData.put("_uid", p2pApp.getApp().getUserInfo().getUserID());
                    arrData.put("_password", p2pApp.getApp().getUserInfo().getUserPassWord());

                } catch (Exception e) {
                }
                // Request 21012 carries the cropped file; its reply is handled in mHandler's 21012
                // case.
                ClientParams params = new ClientParams(21012, arrData);
                ArrayList<File> fileList = new ArrayList<File>();
                fileList.add(new File(coverPath));
                InterfaceUtil.postServer(params, mHandler, fileList);

                break;
        }
    }
}
