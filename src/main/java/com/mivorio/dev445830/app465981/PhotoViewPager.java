/*
 * A ViewPager with the two standard constructors, so it can be made in code or inflated from a
 * layout. It adds a package-visible touchTarget field.
 */
package com.mivorio.dev445830.app465981;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The detail screens' pager. Its touch target is cleared whenever a new page is selected.
 */
public class PhotoViewPager extends ViewPager {
    View touchTarget;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
