/*
 * Floating ball added to the host Activity's content view, with a small popup menu whose two
 * entries open KxwServiceAccountActivity with the extra "tag" set to "1" or "2". Dragging moves
 * the ball within the screen, and releasing it snaps it to the nearer side edge and records that
 * side in orientation. A tap opens the menu on the side facing the screen and a second tap closes
 * it, with tag holding 0 for closed and 1 for open. After 3 seconds idle, the hide timer shifts
 * the icon partly past its edge, dims it and clears its touch listener; a click then restores it
 * and isShow tracks which state it is in. The ball appears only after showView is called.
 */
package com.melraria.zwq.kxwansdk.ball;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.melraria.zwq.kxwansdk.activity.KxwServiceAccountActivity;

/**
 * 客服悬浮球类 控制客服悬浮球显示位置以及窗口内容
 * 通过显示位置确定窗口显示内容 靠屏幕左侧时显示右侧窗口 靠屏幕右侧时显示左侧窗口
 */
public class CustomServiceFloat extends LinearLayout {
    /**
     * 屏幕参数
     */
    private DisplayMetrics dm;
    /**
     * 布局参数
     */
    private LayoutParams params;
    /**
     * 视图扩展器
     */
    private LayoutInflater inflater;
    /**
     * 总视图
     */
    private View view, leftView, rightView;
    /**
     * 定时器
     */
    private CountDownTimer mHideTimer;
    /**
     * 位置坐标
     */
    private int top, right, bottom, left, lastX, lastY, downX, downY,
            length;
    /**
     * 触摸监听事件
     */
    private OnTouchListener touchListener;
    /**
     * 悬浮球图标
     */
    private ImageView image;
    /**
     * 标识
     */
    private int tag = 0;
    /**
     * 位置
     */
    private String orientation = "left";
    /**
     * 是否显示
     */
    private boolean isShow = true;
    /**
     * 客服按钮
     */
    private LinearLayout kfLeft, kfRight;
    /**
     * 帐号按钮
     */
    private LinearLayout zhLeft, zhRight;
    /**
     * 左侧小窗口
     */
    private PopupWindow leftWindow;
    /**
     * 右侧小窗口
     */
    private PopupWindow rightWindow;
    /**
     * 宿主Activity
     */
    private Activity activity;
    /**
     * 初始化上下文
     */
    @SuppressLint("RtlHardcoded")
    public CustomServiceFloat(Activity activity) {
        // The host window is forced to full screen with unrestricted layout, so raw touch
        // coordinates and the display metrics describe the same full-screen area.
        super(activity);
        this.activity = activity;
        activity.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        activity.getWindow()
                .addFlags(
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        dm = new DisplayMetrics();
        // Screen width and height from these metrics are read on every touch, click and timer
        // finish for clamping, snapping and edge checks.
        dm = getResources().getDisplayMetrics();
        params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        inflater = LayoutInflater.from(activity);
        // Layouts and ids are looked up by name at run time through getIdentifier, so the host
        // package must contain resources with exactly these names.
        view = inflater.inflate(activity.getResources().getIdentifier(
                "float_land", "layout", activity.getPackageName()), null);
        image = (ImageView) view.findViewById(activity.getResources()
                .getIdentifier("image", "id", activity.getPackageName()));

        // initListener needs image set just above, and the listener callbacks use mHideTimer,
        // which initTimer creates before any touch can arrive.
        initLeft();
        initRight();
        initListener();
        initTimer();
    }

    @SuppressLint("ClickableViewAccessibility")
    @SuppressWarnings({"deprecation"})
    public void showView() {
        // The view is detached from any earlier parent so addContentView can add it again; on the
        // first call getParent is null, the cast call throws NullPointerException, and that is
        // caught and only logged.
        try {
            ((ViewGroup) view.getParent()).removeView(view);
        } catch (Exception e) {
            Log.i("okwan-log-tag : ", e.toString());
        }
        activity.addContentView(view, params);
        // Starts the 3-second countdown after which the ball dims and moves to its edge.
        mHideTimer.start();
    }

    /**
     * Detaches the ball with the same null-parent handling as showView.
     */
    public void hideView() {
        try {
            ((ViewGroup) view.getParent()).removeView(view);
        } catch (Exception e) {
            Log.i("okwan-log-tag : ", e.toString());
        }

    }

    /**
     * 左侧滑动展示界面
     */
    public void initLeft() {
        leftView = LayoutInflater.from(activity).inflate(
                activity.getResources().getIdentifier("float_menu_left",
                        "layout", activity.getPackageName()), null);
        kfLeft = (LinearLayout) leftView.findViewById(activity
                .getResources().getIdentifier("layout_kefu_left", "id",
                        activity.getPackageName()));
        zhLeft = (LinearLayout) leftView.findViewById(activity
                .getResources().getIdentifier("layout_zhanghao_left", "id",
                        activity.getPackageName()));
        // The kfLeft entry passes "1" and zhLeft passes "2"; both reset tag to 0 so the next tap
        // on the ball opens the menu again.
        kfLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, KxwServiceAccountActivity.class);
                i.putExtra("tag", "1");
                activity.startActivity(i);
                tag = 0;
            }
        });
        zhLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, KxwServiceAccountActivity.class);
                i.putExtra("tag", "2");
                activity.startActivity(i);
                tag = 0;
            }
        });
    }

    /**
     * 右侧滑动展示界面
     */
    public void initRight() {//窗口布局资源
        // Mirror of initLeft for the menu shown to the right of a ball resting on the left edge,
        // with the same extras and tag reset.
        rightView = LayoutInflater.from(activity).inflate(
                activity.getResources().getIdentifier("float_menu_right",
                        "layout", activity.getPackageName()), null);
        kfRight = (LinearLayout) rightView.findViewById(activity
                .getResources().getIdentifier("layout_kefu_right", "id",
                        activity.getPackageName()));
        zhRight = (LinearLayout) rightView.findViewById(activity
                .getResources().getIdentifier("layout_zhanghao_right", "id",
                        activity.getPackageName()));
        kfRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, KxwServiceAccountActivity.class);
                i.putExtra("tag", "1");
                activity.startActivity(i);
                tag = 0;
            }
        });
        zhRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, KxwServiceAccountActivity.class);
                i.putExtra("tag", "2");
                activity.startActivity(i);
                tag = 0;
            }
        });
    }

    /**
     * 窗口
     */
    public void initMenu() {
        // Builds only the popup on the side away from the ball: leftWindow when it sits on the
        // right edge, otherwise rightWindow. Size is 72 by 34 dp rounded to pixels, so at density
        // 2.0 that is (int)144.5 = 144 by (int)68.5 = 68. A new PopupWindow replaces the field on
        // each call.
        float scale = getContext().getResources().getDisplayMetrics().density;
        if (orientation.equals("right")) {
            leftWindow = new PopupWindow(leftView, (int) (72 * scale + 0.5),
                    (int) (34 * scale + 0.5), true);
            // The background drawable is set together with outside-touchable so a touch outside
            // the popup dismisses it.
            leftWindow.setBackgroundDrawable(new BitmapDrawable());
            leftWindow.setFocusable(true);
            leftWindow.setOutsideTouchable(true);
            // Dismissal marks the menu closed and restarts the hide timer, which was cancelled
            // when the menu opened.
            leftWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    tag = 0;
                    mHideTimer.start();
                }
            });
        } else {
            rightWindow = new PopupWindow(rightView, (int) (72 * scale + 0.5),
                    (int) (34 * scale + 0.5), true);
            rightWindow.setBackgroundDrawable(new BitmapDrawable());
            rightWindow.setFocusable(true);
            rightWindow.setOutsideTouchable(true);
            rightWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    tag = 0;
                    mHideTimer.start();
                }

            });
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public void initListener() {
        touchListener = new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // The drag area's bottom limit is 50 px above the screen height.
                int w = dm.widthPixels;
                int h = dm.heightPixels - 50;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Stops the hide timer so the ball does not dim during a press or drag.
                        mHideTimer.cancel();
                        initMenu();
                        if (orientation.equals("right")) {
                            if (leftWindow.isShowing()) {
                                leftWindow.dismiss();
                            }
                        } else {
                            if (rightWindow.isShowing()) {
                                rightWindow.dismiss();
                            }
                        }
                        // lastX and lastY follow the finger during MOVE, while downX and downY
                        // keep the press point, so their difference on UP tells a drag from a tap.
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        downX = (int) event.getRawX();
                        downY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Net movement since the press: a press at (100, 300) released without any
                        // MOVE leaves both differences 0 and counts as a tap.
                        int x = lastX - downX;
                        int y = lastY - downY;
                        if (x != 0 || y != 0) {
                            // 拖动结束后吸附到最近的屏幕边缘
                            if (lastX < w / 2) {
                                // Snapping keeps top and bottom from the last MOVE; with w = 1080
                                // and lastX = 700, 700 is not below 540, so the ball goes right
                                // and is laid out ending at x = 1080.
                                orientation = "left";
                                view.layout(0, top, view.getWidth(), bottom);
                            } else {
                                orientation = "right";
                                view.layout(w - view.getWidth(), top, w, bottom);
                            }
                            mHideTimer.start();
                        } else if (!isShow) {
                            if (orientation.equals("left")) {
                                TranslateAnimation animation = new TranslateAnimation(
                                        0, 0, 0, 0);
                                animation.setDuration(10000);
                                animation.setFillAfter(true);
                                image.startAnimation(animation);
                            } else {
                                TranslateAnimation animation = new TranslateAnimation(
                                        0, 0, 0, 0);
                                animation.setDuration(10000);
                                animation.setFillAfter(true);
                                image.startAnimation(animation);
                            }
                            image.getBackground().setAlpha(255);
                            image.setOnTouchListener(touchListener);
                            isShow = true;
                            mHideTimer.start();
                        } else {
                            // tag 0 means the menu is closed, so it is opened; tag 1 closes it,
                            // and the dismiss listener then resets tag and restarts the timer.
                            if (tag == 0) {
                                if (orientation.equals("left")) {
                                    initMenu();
                                    int[] location = new int[2];
                                    view.getLocationOnScreen(location);
                                    // The right popup starts at the ball's right side: a ball at
                                    // screen x 0 with width 80 puts the popup at x = 80, at the
                                    // ball's y.
                                    rightWindow
                                            .showAtLocation(
                                                    view,
                                                    Gravity.NO_GRAVITY,
                                                    (location[0] + view
                                                            .getWidth()),
                                                    location[1]);
                                } else {
                                    initMenu();
                                    int[] location = new int[2];
                                    view.getLocationOnScreen(location);
                                    // The left popup ends at the ball's left side: a ball at x
                                    // 1000 with a 144 px popup puts it at x = 856.
                                    leftWindow.showAtLocation(
                                            view,
                                            Gravity.NO_GRAVITY,
                                            (location[0] - leftWindow
                                                    .getWidth()), location[1]);
                                }
                                // Keeping the timer cancelled while the menu is open stops the
                                // ball from dimming under it.
                                tag = 1;
                                mHideTimer.cancel();
                            } else if (tag == 1) {
                                if (orientation.equals("left")) {
                                    rightWindow.dismiss();
                                } else {
                                    leftWindow.dismiss();
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // dx and dy measure movement since the previous MOVE, not since the press,
                        // and shift all four edges by that step.
                        int dx = (int) event.getRawX() - lastX;
                        int dy = (int) event.getRawY() - lastY;
                        left = view.getLeft() + dx;
                        bottom = view.getBottom() + dy;
                        right = view.getRight() + dx;
                        top = view.getTop() + dy;
                        // Each clamp moves the opposite edge too, keeping the size: with w = 1080,
                        // width 100 and left at 1030, right becomes 1130 and is cut to 1080, so
                        // left becomes 980.
                        if (left < 0) {
                            left = 0;
                            right = left + view.getWidth();
                        }
                        if (top < 0) {
                            top = 0;
                            bottom = top + view.getHeight();
                        }
                        if (right > w) {
                            right = w;
                            left = right - view.getWidth();
                        }
                        if (bottom > h) {
                            bottom = h;
                            top = bottom - view.getHeight();
                        }
                        view.layout(left, top, right, bottom);
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        break;
                    default:
                        break;
                }
                // Returning true consumes every event, so while this listener is attached the
                // image's click listener never fires and taps are handled in ACTION_UP instead.
                return true;
            }
        };
        // The click listener below runs only after the hide timer has cleared this touch listener.
        image.setOnTouchListener(touchListener);
        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int w = dm.widthPixels;
                if (!isShow) {
                    if (orientation.equals("left")) {
                        TranslateAnimation animation = new TranslateAnimation(0,
                                0, 0, 0);
                        animation.setDuration(10000);
                        animation.setFillAfter(true);
                        image.startAnimation(animation);
                    } else {
                        TranslateAnimation animation = new TranslateAnimation(0,
                                0, 0, 0);
                        animation.setDuration(10000);
                        animation.setFillAfter(true);
                        image.startAnimation(animation);
                    }
                    // Undoes the 0.2 alpha the hide timer set.
                    image.setAlpha((float) 1.0);
                    image.setOnTouchListener(touchListener);
                    isShow = true;
                    mHideTimer.start();
                } else {
                    if (tag == 0) {
                        if (orientation.equals("left")) {
                            initMenu();
                            int[] location = new int[2];
                            view.getLocationOnScreen(location);
                            rightWindow.showAtLocation(view,
                                    Gravity.NO_GRAVITY,
                                    (location[0] + view.getWidth()),
                                    location[1]);
                        } else {
                            initMenu();
                            int[] location = new int[2];
                            view.getLocationOnScreen(location);
                            leftWindow
                                    .showAtLocation(
                                            view,
                                            Gravity.NO_GRAVITY,
                                            (location[0] - leftWindow.getWidth()),
                                            location[1]);
                        }
                        tag = 1;
                        mHideTimer.cancel();
                    } else if (tag == 1) {
                        if (orientation.equals("left")) {
                            rightWindow.dismiss();
                        } else {
                            leftWindow.dismiss();
                        }
                    }
                }
            }
        });
    }

    public void initTimer() {
        float scale = getContext().getResources().getDisplayMetrics().density;
        // length is half of 38 dp in whole pixels; the cast comes before the integer division, so
        // at density 3.0 it is (int)114.5 / 2 = 57.
        length = (int) (38 * scale + 0.5) / 2;
        // Interval and total are both 3000 ms, so onTick does nothing useful and only onFinish
        // matters.
        mHideTimer = new CountDownTimer(3000, 3000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                int w = dm.widthPixels;
                // 超时后半隐藏到屏幕边缘并变为半透明
                if (orientation.equals("left")) {
                    // From and to offsets are equal, so the icon jumps at once by length past the
                    // left edge, and fill-after keeps it there; the right side uses +length.
                    TranslateAnimation animation = new TranslateAnimation(
                            -length, -length, 0, 0);
                    animation.setDuration(10000);
                    animation.setFillAfter(true);
                    image.startAnimation(animation);
                    // Clearing the touch listener lets the next tap reach the click listener,
                    // which restores the ball.
                    image.setOnTouchListener(null);
                } else {
                    TranslateAnimation animation = new TranslateAnimation(
                            length, length, 0, 0);
                    animation.setDuration(10000);
                    animation.setFillAfter(true);
                    image.startAnimation(animation);
                    image.setOnTouchListener(null);
                }
                // Marks the ball dimmed so the next tap restores it instead of opening the menu.
                image.setAlpha((float) 0.2);
                isShow = false;
            }
        };
    }

}
