/*
 * Inflates activity_main and sets the top bar title; the back arrow finishes this screen.
 */
package com.dorvonix.mys.ui;

import android.os.Bundle;

import com.dorvonix.mys.R;
import com.dorvonix.mys.ui.base.BaseTopActivity;

/**
 * 启动界面：顶栏下显示充值表单（ChongZhiFragment，见 activity_main）
 */
public class MainActivity extends BaseTopActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must come after setContentView, because initTopBar looks up tvTitle and tvBack in the
        // inflated layout.
        initTopBar("充值");
    }
}
