// Local stand-in for the sliding-menu library's SlidingFragmentActivity (not the original library).
// The window holds a SlidingMenu; setContentView(int) fills its content frame and
// setBehindContentView(int) its menu frame, so findViewById and fragment transactions find both.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {
    private SlidingMenu slidingMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSlidingMenu();
    }

    public SlidingMenu getSlidingMenu() {
        if (slidingMenu == null) {
            slidingMenu = new SlidingMenu(this);
            super.setContentView(slidingMenu);
        }
        return slidingMenu;
    }

    @Override
    public void setContentView(int layoutResID) {
        getSlidingMenu().setContent(layoutResID);
    }

    public void setBehindContentView(int layoutResID) {
        getSlidingMenu().setMenu(layoutResID);
    }

    @Override
    public void onPause() { super.onPause(); }

    @Override
    public void onResume() { super.onResume(); }

    @Override
    public void onNewIntent(Intent intent) { super.onNewIntent(intent); }
}
