package com.oblelio.fusionsdk.resource.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Finds the SDK's layouts and drawables by name among the app's own resources (getIdentifier on
 * the context's Resources with the context's package name), so no R class is needed.
 */
public class CustomResourceMgmt {
    private Context context;
    private Resources resources;
    private String packageName;

    /**
     * A new instance on every call, bound to the context given, so a layout is inflated with the
     * caller's own (activity) context.
     */
    public static CustomResourceMgmt getInstance(Context context) {
        return new CustomResourceMgmt(context);
    }

    private CustomResourceMgmt(Context context) {
        this.context = context;
        this.resources = context.getResources();
        this.packageName = context.getPackageName();
    }

    /**
     * Returns 0 when no resource has that name and type; inflate and getDrawable then throw
     * Resources.NotFoundException.
     */
    private int getId(String name, String type) {
        return resources.getIdentifier(name, type, packageName);
    }

    /**
     * 布局，每次调用都重新inflate一个新的根View
     */
    public View getLayout(String layoutName) {
        // With a null parent, the root's layout_ attributes from the XML are ignored.
        return LayoutInflater.from(context).inflate(getId(layoutName, "layout"), null);
    }

    /**
     * 图片。A .9.png under the name comes back as a nine-patch by itself, so isNinePatch needs no
     * work here.
     */
    @SuppressWarnings("deprecation")
    public Drawable getDrawable(String drawableName, boolean isNinePatch) {
        return resources.getDrawable(getId(drawableName, "drawable"));
    }

    /**
     * res/drawable下的xml图形（shape、selector）
     */
    @SuppressWarnings("deprecation")
    public Drawable getDrawableXML(String drawableName) {
        return resources.getDrawable(getId(drawableName, "drawable"));
    }

    /**
     * 按下与普通状态的图片
     */
    public Drawable getStatusDrawable(String normalName, String pressedName, boolean isNinePatch) {
        StateListDrawable drawable = new StateListDrawable();
        // Order matters here. The pressed state must come before the empty state set, which
        // matches every state.
        drawable.addState(new int[] { android.R.attr.state_pressed }, getDrawable(pressedName, isNinePatch));
        drawable.addState(new int[] {}, getDrawable(normalName, isNinePatch));
        return drawable;
    }

    /**
     * 选中与未选中状态的图片（CheckBox）
     */
    public Drawable getCheckStatusDrawable(String uncheckedName, String checkedName, boolean isNinePatch) {
        StateListDrawable drawable = new StateListDrawable();
        // The checked state goes first for the same reason; the empty set is the fallback.
        drawable.addState(new int[] { android.R.attr.state_checked }, getDrawable(checkedName, isNinePatch));
        drawable.addState(new int[] {}, getDrawable(uncheckedName, isNinePatch));
        return drawable;
    }

    /**
     * 文字颜色：第一个颜色为按下时的颜色，第二个为普通状态的颜色
     */
    public ColorStateList createSelector(String pressedColor, String normalColor) {
        // The pressed entry comes first, since {} matches any state.
        int[][] states = new int[][] { { android.R.attr.state_pressed }, {} };
        // parseColor takes forms like "#FF0000" and throws IllegalArgumentException for anything
        // else.
        int[] colors = new int[] { Color.parseColor(pressedColor), Color.parseColor(normalColor) };
        return new ColorStateList(states, colors);
    }
}
