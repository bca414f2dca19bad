// Stand-in for the com.soulrelay.uploadpic library (CoverSelelctPopupWindow), which no Maven
// registry serves. A PopupWindow built in code with the two choices the app handles - take a
// photo and pick from the album - plus cancel. The two choice buttons go to the caller's click
// listener; the caller tells them apart by the view ids "btn_photo_graph" and "btn_album" of the
// app's resources, which the stand-in looks up by name at run time (it does not use the app's R
// class). Cancel, and a tap outside, only dismiss the window.
package com.soulrelay.uploadpic.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class CoverSelelctPopupWindow extends PopupWindow {

    public CoverSelelctPopupWindow(Context context, View.OnClickListener itemsOnClick) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        int pad = dp(context, 12);
        layout.setPadding(pad, pad, pad, pad);

        Button photo = addButton(context, layout, "拍照", "btn_photo_graph");
        Button album = addButton(context, layout, "从相册选择", "btn_album");
        Button cancel = addButton(context, layout, "取消", null);
        photo.setOnClickListener(itemsOnClick);
        album.setOnClickListener(itemsOnClick);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private static Button addButton(Context context, LinearLayout parent, String text, String idName) {
        Button button = new Button(context);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        if (idName != null) {
            int id = context.getResources().getIdentifier(idName, "id", context.getPackageName());
            button.setId(id != 0 ? id : View.generateViewId());
        }
        parent.addView(button, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return button;
    }

    private static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
