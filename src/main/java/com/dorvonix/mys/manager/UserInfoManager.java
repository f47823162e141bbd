/*
 * Reads userId from those private preferences; 0 comes back when nothing has been saved.
 */
package com.dorvonix.mys.manager;

import android.content.Context;

/**
 * 登录时保存的用户信息（SharedPreferences "user_info"）
 */
public class UserInfoManager {

    public static int getUserId(Context context) {
        return context.getSharedPreferences("user_info", Context.MODE_PRIVATE).getInt("userId", 0);
    }
}
