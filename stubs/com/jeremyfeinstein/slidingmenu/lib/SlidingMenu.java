// Local stand-in for the sliding-menu library's SlidingMenu (not the original library).
// A FrameLayout holding the behind (menu) frame under the above (content) frame. Closed: the menu
// frame is invisible and the content fills the view. Open: the menu frame shows on the left and the
// content is shifted right so that only behindOffset pixels of it stay visible; a tap on that strip
// closes the menu. With TOUCHMODE_MARGIN a rightward swipe starting within 48dp of the left edge opens it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int TOUCHMODE_MARGIN = 0;

    private static final int NONE = 0, OPENING = 1, CLOSING = 2;

    private final FrameLayout behind;
    private final FrameLayout above;
    private final int margin;
    private final int slop;

    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int shadowDrawableRes;
    private int shadowWidth;
    private int behindOffset;
    private float fadeDegree;
    private boolean showing;

    private int gesture = NONE;
    private float downX, downY;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        behind.setVisibility(INVISIBLE);
        margin = (int) (48 * context.getResources().getDisplayMetrics().density);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Inflates the content (above) layout, replacing any earlier one. */
    public void setContent(int layoutResId) {
        above.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, above, true);
    }

    /** Inflates the menu (behind) layout, replacing any earlier one. */
    public void setMenu(int layoutResId) {
        behind.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, behind, true);
    }

    public void setMode(int mode) { this.mode = mode; }

    public void setShadowDrawable(int resId) { shadowDrawableRes = resId; }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
    }

    /** How much of the content, in pixels from a dimension resource, stays visible at the right when open. */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        LayoutParams lp = (LayoutParams) behind.getLayoutParams();
        lp.rightMargin = behindOffset;
        behind.setLayoutParams(lp);
        if (showing) place();
    }

    public void setFadeDegree(float degree) { fadeDegree = degree; }

    public void setTouchModeAbove(int mode) { touchModeAbove = mode; }

    public boolean isMenuShowing() { return showing; }

    public void toggle() {
        if (showing) showContent(); else showMenu();
    }

    public void showContent() {
        showing = false;
        above.setTranslationX(0);
        behind.setVisibility(INVISIBLE);
    }

    private void showMenu() {
        showing = true;
        behind.setVisibility(VISIBLE);
        place();
    }

    private void place() {
        int w = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        above.setTranslationX(Math.max(0, w - behindOffset));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (showing) place();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                if (showing) {
                    gesture = downX >= above.getTranslationX() ? CLOSING : NONE;
                    return gesture == CLOSING;
                }
                gesture = touchModeAbove == TOUCHMODE_MARGIN && downX <= margin ? OPENING : NONE;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (swipedOpen(ev)) {
                    gesture = NONE;
                    showMenu();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return gesture != NONE;
            case MotionEvent.ACTION_MOVE:
                if (swipedOpen(ev)) {
                    gesture = NONE;
                    showMenu();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (swipedOpen(ev)) showMenu();
                else if (gesture == CLOSING) showContent();
                gesture = NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                gesture = NONE;
                return true;
            default:
                return true;
        }
    }

    private boolean swipedOpen(MotionEvent ev) {
        float dx = ev.getX() - downX;
        return gesture == OPENING && dx > slop && dx > Math.abs(ev.getY() - downY);
    }
}
