/*
 * Shows the logo fading in, then opens MainActivity once a background thread has counted up to the
 * minimum display time. The thread advances elapsedMs in 100 ms steps only while paused is false,
 * and leaves early when splashActive turns false. The finally block starts MainActivity even if
 * the wait is interrupted.
 */
package com.bravivex.ThermalImagingCamView;

import app.contact.ViewIds;
import app.contact.LayoutIds;
import app.contact.AttrResIds;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

public class Splash extends Activity {
    //elapsed milliseconds since triggered
    private long elapsedMs = 0;
    //minimum milliseconds to display logo
    private long minDisplayMs = 1000;

    /**
     * The wait loop ends as soon as this is false, whatever time has elapsed.
     */
    private boolean splashActive = true;
    private boolean paused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // 设置状态栏颜色
        getWindow().setStatusBarColor(getColor(AttrResIds.attrIdSecond));

        setContentView(LayoutIds.splashLayout);
        if (savedInstanceState == null) {
            ImageView logo = findViewById(ViewIds.splashImage);
            logo.setAlpha(0);
            // The fade lasts exactly minDisplayMs, so it ends about when the timer allows the
            // switch.
            logo.animate().alpha(1).setDuration(minDisplayMs).setListener(null);

            Thread timer = new Thread() {
                public void run() {
                    try {
                        //Wait until the minimum display time is reached
                        while(splashActive && (elapsedMs < minDisplayMs)) {
                            //Do not count time while paused
                            if(!paused)
                                elapsedMs = elapsedMs + 100;
                            // With 1000 ms and no pause, the loop sleeps ten times before exiting;
                            // paused time adds sleeps without advancing the count.
                            sleep(100);
                        }
                    }catch (Exception e) {

                    }finally {
                        Intent intent = new Intent(Splash.this, MainActivity.class);
                        startActivity(intent);
                    }
                }
            };
            timer.start();
        }
    }
}
