/*
 * A SwipeRefreshLayout with the two constructors needed to create it in code or to inflate it from
 * XML.
 */
package com.jalvenex.king.views;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Pull-down refresh around a list.
 */
public class PullToRefreshView extends SwipeRefreshLayout {

    /**
     * Adds nothing to the base listener, so an implementation can be passed straight to
     * setOnRefreshListener.
     */
    public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
    }

    public PullToRefreshView(Context context) {
        super(context);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
