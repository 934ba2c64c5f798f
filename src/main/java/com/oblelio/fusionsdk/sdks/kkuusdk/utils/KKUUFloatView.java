/*
 * Shows a draggable floating button in the host activity's window, plus a popup menu dialog whose
 * items open other SDK screens. jyCreateFloatView must run first: it adds the hidden layout to the
 * activity's WindowManager and sets up the dialog, a main-thread handler and the touch listener.
 * jyShowFloatView then shows the button, places it at an edge and starts a background idle thread.
 * That thread and the touch listener share floatViewIdelTime, and after enough idle ticks the
 * thread sends message 10 so the handler tucks the button partly past the edge. destroyFloatView
 * removes the view and sets isExitSDK, which ends the thread's loop.
 */
package com.oblelio.fusionsdk.sdks.kkuusdk.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblelio.fusionsdk.resource.utils.CustomResourceMgmt;
import com.oblelio.fusionsdk.resource.utils.ResourceUtils;
import com.oblelio.fusionsdk.sdks.kkuusdk.ui.ObleLioSDKAcitivity;
import com.oblelio.fusionsdk.util.JyLog;

public class KKUUFloatView {
    /**
     * Created on first use by getInstance, which does no locking.
     */
    private static KKUUFloatView instance;
    private Activity activity;
    private CustomResourceMgmt customResourceMgmt;
    private WindowManager.LayoutParams wmParams;
    private WindowManager floatWindowManager;
    private ViewGroup floatLayout;
    private Dialog floatDialog;
    /**
     * Touch-down point in the button's own coordinates; later move events are measured against it.
     */
    private float downx = 0;
    private float downy = 0;
    /**
     * Set once a move passes the 20 px threshold; ACTION_UP reads it to tell a drag from a tap.
     */
    private boolean isMoveEvent = false;
    /**
     * Idle tick counter shared with the idle thread: positive values count 1.5 s ticks, -2 pauses
     * counting, and touch-up resets it to 1.
     */
    private int floatViewIdelTime = 1;
    /**
     * Volatile so the idle thread sees the write made by destroyFloatView.
     */
    private volatile boolean isExitSDK = false;
    private Handler floatViewIdelHandler;
    /**
     * Never set back to null here, so startFloatViewIdelTime starts at most one thread per
     * instance.
     */
    private Thread idelThread;

    public static KKUUFloatView getInstance() {
        if (KKUUFloatView.instance == null) {
            KKUUFloatView.instance = new KKUUFloatView();
        }
        return KKUUFloatView.instance;
    }

    // 此wmParams为获取的全局变量，用以保存悬浮窗口的属性
    private WindowManager.LayoutParams createWMParames() {
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();// 获取的是WindowManager.LayoutParams
        wmParams.format = PixelFormat.TRANSPARENT;
        // Not focusable, so key input keeps going to the activity; no layout limits lets x go
        // negative or past the screen width, which the idle tuck-in needs.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        // With LEFT|TOP gravity, x and y are pixel offsets from the top-left corner.
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 45 dp in pixels, e.g. 90 px at density 2.0.
        final int floatImgSize = (int) (45 * activity.getResources().getDisplayMetrics().density);
        wmParams.height = wmParams.width = floatImgSize;

        wmParams.x = 0;
        wmParams.y = 0;
        return wmParams;
    }

    /**
     * Built again whenever jyCreateFloatView is given another activity, so it stays tied to the
     * current one.
     */
    private Dialog createFloatDialog() {
        final Dialog menuDialog = new Dialog(activity);
        // The owner is recorded so jyCreateFloatView can compare it with a newly passed activity.
        menuDialog.setOwnerActivity(activity);

        CustomResourceMgmt rm = CustomResourceMgmt.getInstance(activity);
        View contentView = rm.getLayout("jy_kkuu_float_nemu_layout");
        // Uses the customResourceMgmt field, so that field must be set before this runs.
        ResourceUtils.setBackground(contentView, customResourceMgmt.getDrawable("jy_menu_content_bg", false));

        setFloatMenuClick(contentView);

        menuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A tap outside the dialog closes the menu.
        menuDialog.setCanceledOnTouchOutside(true);
        menuDialog.setContentView(contentView);
        menuDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The game behind the menu is not dimmed.
        menuDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        return menuDialog;
    }

    /**
     * Must run before jyShowFloatView; a repeat call first detaches the old button from the old
     * window manager, then builds everything on the given activity.
     */
    @SuppressLint("HandlerLeak")
    public void jyCreateFloatView(Activity activity) {
        this.activity = activity;
        customResourceMgmt = CustomResourceMgmt.getInstance(activity);

        if (floatLayout != null && floatWindowManager != null && floatLayout.getParent() != null) {
            floatWindowManager.removeView(floatLayout);
            floatLayout = null;
        }

        KKUULocalSaveHelper.getInstance().setContext(activity.getApplicationContext());
        floatWindowManager = activity.getWindowManager();
        floatLayout = (ViewGroup) customResourceMgmt.getLayout("lw_float_view");
        final ImageButton floatView = (ImageButton) floatLayout.findViewWithTag("float_ib");
        ResourceUtils.setBackground(floatView, customResourceMgmt.getDrawable("lw_logo", false));

        wmParams = createWMParames();

        // The dialog is kept for the same activity and rebuilt only when the activity changes.
        if (floatDialog == null || floatDialog.getOwnerActivity() != activity) {
            floatDialog = createFloatDialog();
        }

        floatWindowManager.addView(floatLayout, wmParams);// 显示

        final DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int floatIgSize = (int) (45 * activity.getResources().getDisplayMetrics().density);
        final Display mDisplay = floatWindowManager.getDefaultDisplay();

        floatLayout.setVisibility(View.GONE);

        // Bound to the main looper so updateViewLayout and dismiss run on the UI thread, even
        // though message 10 comes from the idle thread.
        floatViewIdelHandler = new Handler(activity.getApplicationContext().getMainLooper()) {

            @SuppressWarnings("deprecation")
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                int screenWidth = mDisplay.getWidth();
                if (msg.what == 10) {
                    // The null checks cover a message that arrives after destroyFloatView;
                    // isShowFloatView also pauses the counter when the button is hidden.
                    if (wmParams != null && floatWindowManager != null && isShowFloatView()) {
                        // Tucks two thirds of the button off the nearer edge, e.g. size 90 on a
                        // 1080-wide screen gives x = -60 on the left or 1050 on the right, with 30
                        // px left visible.
                        if (wmParams.x < screenWidth / 2) {
                            wmParams.x = -(floatIgSize * 2 / 3);
                        } else {
                            wmParams.x = screenWidth - (floatIgSize / 3);
                        }
                        floatWindowManager.updateViewLayout(floatLayout, wmParams);
                        setFloatMenuDismiss();
                    }
                }
            }
        };

        floatView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // -2 stops the idle thread from counting while a finger is down.
                        floatViewIdelTime = -2;
                        isMoveEvent = false;
                        downx = event.getX();
                        downy = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Moves within 20 px of the touch-down point still count as a tap.
                        if (Math.abs(event.getX() - downx) > 20 || Math.abs(event.getY() - downy) > 20) {
                            isMoveEvent = true;
                            // The button follows the raw screen point, shifted left by a quarter
                            // of its size (22 px for 90) and up by its full size.
                            wmParams.x = (int) event.getRawX() - (floatIgSize / 2) / 2;
                            wmParams.y = (int) event.getRawY() - floatIgSize;
                            floatWindowManager.updateViewLayout(floatLayout, wmParams);
                            setFloatMenuDismiss();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Restarts the idle count from 1 after each touch.
                        floatViewIdelTime = 1;
                        int screenWidth = mDisplay.getWidth();
                        int screenHeight = mDisplay.getHeight();
                        // On a tap, a tucked button is first pulled fully on screen; only an
                        // untucked button toggles the menu. E.g. right side, x = 1050 > 1080 - 90,
                        // so x becomes 990.
                        if (!isMoveEvent) {
                            if (event.getRawX() > screenWidth / 2) {
                                if (wmParams.x > screenWidth - floatIgSize) {
                                    wmParams.x = screenWidth - floatIgSize;
                                    floatWindowManager.updateViewLayout(floatLayout, wmParams);
                                } else {
                                    if (floatDialog != null && floatDialog.isShowing()) {
                                        floatDialog.dismiss();
                                    } else if (floatDialog != null && !floatDialog.isShowing()) {
                                        floatDialog.show();
                                    }
                                }
                            } else {
                                // On the left a tucked button has negative x, so the tap resets x
                                // to 0.
                                if (wmParams.x < 0) {
                                    wmParams.x = 0;
                                    floatWindowManager.updateViewLayout(floatLayout, wmParams);
                                } else {
                                    if (floatDialog != null && floatDialog.isShowing()) {
                                        floatDialog.dismiss();
                                    } else if (floatDialog != null && !floatDialog.isShowing()) {
                                        floatDialog.show();
                                    }
                                }
                            }
                        } else {
                            // After a drag the button snaps to the nearer side edge and its y is
                            // kept off the bottom.
                            wmParams.x = ((int) event.getRawX()) - floatIgSize / 2;
                            wmParams.y = ((int) event.getRawY()) - floatIgSize / 2;

                            // E.g. height 1920 and size 90: y = 1850 leaves only 70 px, so y
                            // becomes 1920 - 135 = 1785.
                            if (screenHeight - wmParams.y < floatIgSize) {
                                wmParams.y = screenHeight - floatIgSize * 3 / 2;
                            }

                            if (event.getRawX() > screenWidth / 2) {
                                wmParams.x = screenWidth - floatIgSize;
                            } else {
                                wmParams.x = 0;
                            }
                            floatWindowManager.updateViewLayout(floatLayout, wmParams);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        isMoveEvent = false;
                        break;
                }
                // Returning false leaves the event unconsumed, so the ImageButton's own touch
                // handling still runs.
                return false;
            }
        });
    }

    /**
     * Views are looked up by tag in a layout loaded through CustomResourceMgmt, and all five
     * clickable views share one listener.
     */
    private void setFloatMenuClick(View contentView) {
        final LinearLayout usersLayout = (LinearLayout) contentView.findViewWithTag("float_menu_users_ly");
        final LinearLayout giftLayout = (LinearLayout) contentView.findViewWithTag("float_menu_gift_ly");
        final LinearLayout switchLayout = (LinearLayout) contentView.findViewWithTag("float_menu_switch_ly");
        final LinearLayout customServerLayout = (LinearLayout) contentView.findViewWithTag("float_menu_customserver_ly");
        ImageView userImageView = (ImageView) contentView.findViewWithTag("float_menu_users_im");
        ImageView giftImageView = (ImageView) contentView.findViewWithTag("float_menu_gift_im");
        ImageView switchImageView = (ImageView) contentView.findViewWithTag("float_menu_switch_im");
        ImageView customServerImageView = (ImageView) contentView.findViewWithTag("float_menu_customserver_im");
        ImageView deleteImageView = (ImageView) contentView.findViewWithTag("float_menu_del_im");
        final TextView usersTextView = (TextView) contentView.findViewWithTag("float_menu_users_tv");
        final TextView giftTextView = (TextView) contentView.findViewWithTag("float_menu_gift_tv");
        final TextView switchTextView = (TextView) contentView.findViewWithTag("float_menu_switch_tv");
        final TextView customServerTextView = (TextView) contentView.findViewWithTag("float_menu_customserver_tv");

        ResourceUtils.setBackground(userImageView, customResourceMgmt.getStatusDrawable("jy_menu_users_n", "jy_menu_users_p", false));
        ResourceUtils.setBackground(giftImageView, customResourceMgmt.getStatusDrawable("jy_menu_gift_n", "jy_menu_gift_p", false));
        ResourceUtils.setBackground(switchImageView, customResourceMgmt.getStatusDrawable("jy_menu_switch_n", "jy_menu_switch_p", false));
        ResourceUtils.setBackground(customServerImageView, customResourceMgmt.getStatusDrawable("jy_menu_customserver_n", "jy_menu_customserver_p", false));
        ResourceUtils.setBackground(deleteImageView, customResourceMgmt.getDrawable("jy_menu_del", false));

        // Each label gets a two-colour state selector, in step with the two-drawable icons set
        // above.
        usersTextView.setTextColor(customResourceMgmt.createSelector("#F6FF02", "#ffffff"));
        giftTextView.setTextColor(customResourceMgmt.createSelector("#F6FF02", "#ffffff"));
        switchTextView.setTextColor(customResourceMgmt.createSelector("#F6FF02", "#ffffff"));
        customServerTextView.setTextColor(customResourceMgmt.createSelector("#F6FF02", "#ffffff"));

        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Every click closes the menu first, including the delete icon, which then returns
                // without starting anything.
                setFloatMenuDismiss();

                Intent intent;
                // 0 means no screen is started; a view that matches no branch leaves it at 0.
                int fragmentType = 0;

                // These fragment_type codes are read by ObleLioSDKAcitivity.
                if (v == usersLayout) {
                    fragmentType = 16;
                } else if (v == giftLayout) {
                    fragmentType = 15;
                } else if (v == switchLayout) {
                    fragmentType = 17;
                } else if (v == customServerLayout) {
                    fragmentType = 14;
                } else if (v == deleteImageView) {
                    return;
                }
                if (fragmentType != 0) {
                    intent = new Intent();
                    intent.setClass(v.getContext(), ObleLioSDKAcitivity.class);
                    // NEW_TASK lets startActivity work from a context that is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("fragment_type", fragmentType);
                    v.getContext().startActivity(intent);
                }
            }
        };

        usersLayout.setOnClickListener(clickListener);
        giftLayout.setOnClickListener(clickListener);
        switchLayout.setOnClickListener(clickListener);
        customServerLayout.setOnClickListener(clickListener);
        deleteImageView.setOnClickListener(clickListener);
    }

    /**
     * leftOrRight 0 puts the button at the left edge and any other value at the right edge, at x =
     * width - wmParams.width; rightRatio sets y as a fraction of screen height, e.g. 0.5 on 1920
     * gives 960. If jyCreateFloatView has not attached the view, it only logs an error.
     */
    public void jyShowFloatView(int leftOrRight, double rightRatio, boolean isShow) {

        if (floatWindowManager != null && floatLayout != null && floatLayout.getParent() != null) {
            if (isShow) {
                floatLayout.setVisibility(View.VISIBLE);

                Display disp = floatWindowManager.getDefaultDisplay();
                int width = disp.getWidth();
                int height = disp.getHeight();
                if (leftOrRight == 0) {
                    wmParams.x = leftOrRight;
                } else {
                    wmParams.x = width - wmParams.width;
                }

                // Hiding the button does not stop the thread; the thread pauses its own count
                // through isShowFloatView.
                startFloatViewIdelTime();

                wmParams.y = (int) (height * rightRatio);
                floatWindowManager.updateViewLayout(floatLayout, wmParams);
            } else {
                floatLayout.setVisibility(View.GONE);
            }
        } else {
            Log.e("showFloatView", KKUULocalSaveHelper.getInstance().getReflectResource().getResApkString("show_floatviwe_before_create") + "");
        }
    }

    /**
     * Starting from 1, the counter goes above 10 after ten 1.5 s ticks, about 15 s without
     * touches. The handler then tucks the button, and -2 holds the count until the next touch-up.
     */
    private void startFloatViewIdelTime() {
        if (isShowFloatView() && idelThread == null) {
            idelThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    Log.e("floatViewIdelTime", floatViewIdelTime + "");
                    while (true) {
                        try {
                            Thread.sleep(1500);
                            if (isExitSDK) {
                                break;
                            }
                            if (floatViewIdelTime > 0) {
                                // If the button is hidden, this sets the counter to -2, so
                                // counting waits for the next touch-up.
                                if (isShowFloatView()) {
                                    floatViewIdelTime++;

                                    if (floatViewIdelTime > 10) {
                                        floatViewIdelHandler.sendEmptyMessage(10);
                                        floatViewIdelTime = -2;
                                    }
                                }
                            }
                        } catch (InterruptedException e) {
                            // An interrupt is only logged; the loop ends only through isExitSDK.
                            JyLog.e(e.getMessage(), e);
                        }
                    }
                }
            });
            idelThread.start();
        }
    }

    private void setFloatMenuDismiss() {
        if (floatDialog != null && floatDialog.isShowing()) {
            floatDialog.dismiss();
        }
    }

    /**
     * Has a side effect: when the button is missing or not shown, it sets the idle counter to -2.
     */
    private boolean isShowFloatView() {
        if (floatLayout != null && floatLayout.isShown()) {
            return true;
        }
        floatViewIdelTime = -2;
        return false;
    }

    /**
     * Nulling the fields makes later jyShowFloatView calls only log, and makes pending idle
     * messages skip the update.
     */
    public void destroyFloatView() {
        if (floatLayout != null && floatWindowManager != null && floatLayout.getParent() != null) {
            floatWindowManager.removeView(floatLayout);
        }
        setFloatMenuDismiss();
        isExitSDK = true;
        floatLayout = null;
        floatWindowManager = null;
        wmParams = null;
    }
}
