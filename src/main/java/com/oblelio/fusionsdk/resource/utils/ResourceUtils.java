/*
 * Static helpers that put a drawable from CustomResourceMgmt on a view as its background, image
 * source or list divider, with one setter per kind of widget.
 */
package com.oblelio.fusionsdk.resource.utils;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * 把CustomResourceMgmt取得的图片设置到控件上
 */
public class ResourceUtils {

    /**
     * setBackgroundDrawable is the pre-API-16 name; it is deprecated but still works on later
     * levels.
     */
    @SuppressWarnings("deprecation")
    public static void setBackground(View view, Drawable drawable) {
        view.setBackgroundDrawable(drawable);
    }

    public static void setImageViewSrc(ImageView imageView, Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    public static void setImageButtonSrc(ImageButton imageButton, Drawable drawable) {
        imageButton.setImageDrawable(drawable);
    }

    @SuppressWarnings("deprecation")
    public static void setCheckBoxBackground(CheckBox checkBox, Drawable drawable) {
        checkBox.setBackgroundDrawable(drawable);
    }

    public static void setDivider(ListView listView, Drawable drawable) {
        listView.setDivider(drawable);
    }
}
