/*
 * Toggles the host window between full brightness and the system setting on each click. The
 * listener keeps its own state between clicks and makes the window changes through HomeFragment's
 * static helpers.
 */
package app.home;

import android.view.View;

public final class BrightnessToggleListener implements View.OnClickListener {
    // system brightness saved before switching to maximum; 0 means not raised
    public int brightnessState;
    public final HomeFragment fragment;

    @Override
    public void onClick(View view) {
        if (brightnessState == 0) {
            HomeFragment.toast(fragment, "ER：亮度最大");
            // A read of 0, from a failure or a zero setting, leaves the state at 0, so the next
            // click raises the brightness again instead of restoring it.
            brightnessState = HomeFragment.readSystemBrightness(fragment);
            HomeFragment.setBrightness(fragment, 255);
        } else {
            HomeFragment.toast(fragment, "ER：亮度还原");
            HomeFragment.resetBrightness(fragment);
            brightnessState = 0;
        }
    }

    public BrightnessToggleListener(HomeFragment fragment) {
        this.fragment = fragment;
    }
}
