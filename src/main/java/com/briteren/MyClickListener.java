/*
 * Logs view clicks and seek bar events at error level through HippoLog, and does nothing else, so
 * one instance can serve as both a click listener and a seek bar listener.
 */
package com.briteren;

import android.view.View;
import android.widget.SeekBar;

import com.hippo.utils.HippoLog;

public class MyClickListener
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    @Override
    public void onClick(View v) {
        HippoLog.e("View", "onView clicked " + v);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Each argument goes into its own log entry, so one progress change gives three lines;
        // fromUser separates user drags from changes made in code.
        HippoLog.e("onProgressChanged", "onProgressChanged clicked " + seekBar);
        HippoLog.e("onProgressChanged", "onProgressChanged clicked " + progress);
        HippoLog.e("onProgressChanged", "onProgressChanged clicked " + fromUser);

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        HippoLog.e("onStartTrackingTouch", "onStartTrackingTouch clicked " + seekBar);

    }

    /**
     * Called when the touch gesture ends, after the progress changes it caused.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        HippoLog.e("onStopTrackingTouch", "onStopTrackingTouch  " + seekBar);

    }
}
