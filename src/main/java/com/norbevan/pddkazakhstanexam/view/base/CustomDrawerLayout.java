/*
 * A DrawerLayout that adds only the constructor used when inflating from XML.
 */
package com.norbevan.pddkazakhstanexam.view.base;

import android.content.Context;
import android.util.AttributeSet;

import androidx.drawerlayout.widget.DrawerLayout;

public class CustomDrawerLayout extends DrawerLayout {
    public CustomDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
