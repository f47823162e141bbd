/*
 * Shows only the top_bar layout with its title; the back view closes the screen.
 */
package com.dorvonix.mys.ui;

import android.os.Bundle;

import com.dorvonix.mys.R;
import com.dorvonix.mys.ui.base.BaseTopActivity;

/**
 * 充值记录界面
 */
public class RechargeRecordActivity extends BaseTopActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.top_bar);
        initTopBar("充值记录");
    }
}
