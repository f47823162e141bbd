/*
 * Base activity with view lookup helpers; initTopBar sets the shared top bar title and makes its
 * back view close the screen.
 */
package com.dorvonix.mys.ui.base;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dorvonix.mys.R;

public class BaseTopActivity extends Activity {

    public View getView(int id) {
        return findViewById(id);
    }

    /**
     * The view with this id must be a TextView, or the cast fails.
     */
    public void setText(int id, String text) {
        ((TextView) getView(id)).setText(text);
    }

    public void initTopBar(String title) {
        setText(R.id.tvTitle, title);
        getView(R.id.tvBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
