/*
 * Inflates the layout named by getLayoutId, hands the root view to init, and offers id lookups
 * within that root.
 */
package com.dorvonix.mys.ui.base;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

    /**
     * Set in onCreateView, so it is null until the view is first created.
     */
    protected Activity activity;
    private View rootView;

    protected abstract int getLayoutId();

    protected abstract void init(View rootView);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        init(rootView);
        return rootView;
    }

    /**
     * Works only after onCreateView has stored rootView.
     */
    public View getView(int id) {
        return rootView.findViewById(id);
    }
}
