/*
 * Form check helper. The text is trimmed first, so a field holding only spaces, such as " ", also
 * counts as empty.
 */
package com.dorvonix.mys.util;

import android.text.TextUtils;
import android.widget.EditText;

public class ViewUtil {

    /**
     * 输入框为空时提示 message 并返回 true
     */
    public static boolean checkEditEmpty(EditText editText, String message) {
        if (TextUtils.isEmpty(editText.getText().toString().trim())) {
            T.showShort(message);
            return true;
        }
        return false;
    }
}
