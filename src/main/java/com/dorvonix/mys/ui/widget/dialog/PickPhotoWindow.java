/*
 * The owner sets one listener per photo source, then calls showAtBottom. A tap on any button first
 * dismisses the window, then calls the listener for the chosen source; cancel only closes the
 * window.
 */
package com.dorvonix.mys.ui.widget.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dorvonix.mys.R;

/**
 * 底部弹出的选图窗口：相册、拍照、取消
 */
public class PickPhotoWindow extends PopupWindow implements View.OnClickListener {

    public interface OnPickPhotoClick {
        void onPickPhotoClick();
    }

    public interface OnTakePhotoClick {
        void onTakephotoClick();
    }

    public interface PhotoUploadCallback {
        void uploadSucceed(String fileUrl);
    }

    /**
     * Used to reach the decor view that the popup is anchored to.
     */
    private final Activity activity;
    private OnPickPhotoClick onPickPhotoClick;
    private OnTakePhotoClick onTakePhotoClick;
    private PhotoUploadCallback photoUploadCallback;

    /**
     * Full width, height that wraps the layout, and focusable, so the popup takes key input such
     * as back while it is shown.
     */
    public PickPhotoWindow(Activity activity) {
        super(LayoutInflater.from(activity).inflate(R.layout.window_pick_photo, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        getContentView().findViewById(R.id.btnPickPhoto).setOnClickListener(this);
        getContentView().findViewById(R.id.btnTakePhoto).setOnClickListener(this);
        getContentView().findViewById(R.id.btnCancel).setOnClickListener(this);
    }

    public void setOnPickPhotoClick(OnPickPhotoClick onPickPhotoClick) {
        this.onPickPhotoClick = onPickPhotoClick;
    }

    public void setOnTakePhotoClick(OnTakePhotoClick onTakePhotoClick) {
        this.onTakePhotoClick = onTakePhotoClick;
    }

    public void setPhotoUploadCallback(PhotoUploadCallback photoUploadCallback) {
        this.photoUploadCallback = photoUploadCallback;
    }

    public void showAtBottom() {
        // Anchored to the decor view with bottom gravity and no offset, so it sits on the bottom
        // edge of the screen.
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // Dismissing before the id check means every button, cancel included, closes the window.
        dismiss();
        if (v.getId() == R.id.btnPickPhoto) {
            // setOnPickPhotoClick must have been called before this button is tapped; the same
            // holds for the take-photo listener below.
            onPickPhotoClick.onPickPhotoClick();
        } else if (v.getId() == R.id.btnTakePhoto) {
            onTakePhotoClick.onTakephotoClick();
        }
    }
}
