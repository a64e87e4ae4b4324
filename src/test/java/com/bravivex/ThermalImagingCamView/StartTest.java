/*
 * Runs the whole start path once with a real CameraServer and checks the home screen it ends on.
 * It checks that the splash has finished, that there is no title bar, that the home fragment is
 * shown, the storage folder and language, the insets turned into root padding, and the home
 * image's 1280 by 1024 proportion. It starts the server itself instead of extending
 * CameraTestSupport, so the finally block must stop it. A second test draws RoundImageView at two
 * sizes to show its clip follows the latest layout.
 */
package com.bravivex.ThermalImagingCamView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.contact.ThermalViewFragment;
import app.contact.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import standin.CameraServer;

/** Starts the app as a user does, with the camera stand-in running, and prints the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void splashOpensTheHomeScreen() throws Exception {
        CameraServer camera = CameraTestSupport.startCamera();
        camera.setProperty("Camera.Menu.DriverModel", "1");
        try {
            MainActivity main = CameraTestSupport.launchFromSplash().get();
            assertTrue(CameraTestSupport.splash.isFinishing());
            // The action bar container is looked up by name; finding no such view means no title
            // bar is shown.
            int titleBar = main.getResources().getIdentifier("action_bar_container", "id", "android");
            assertNull(main.getWindow().getDecorView().findViewById(titleBar));
            Fragment home = main.getFragmentManager().findFragmentById(ViewIds.fragmentContainer);
            assertTrue(home instanceof ThermalViewFragment);
            assertTrue(MainActivity.getStorageDir().isDirectory());
            assertEquals("English", MainActivity.getLanguageName());

            View root = main.findViewById(android.R.id.content);
            // A status-bar inset of 24 at the top and a navigation-bar inset of 120 at the bottom
            // must come back as the content view's padding.
            ViewCompat.dispatchApplyWindowInsets(root, new WindowInsetsCompat.Builder()
                    .setInsets(WindowInsetsCompat.Type.statusBars(), Insets.of(0, 24, 0, 0))
                    .setInsets(WindowInsetsCompat.Type.navigationBars(), Insets.of(0, 0, 0, 120)).build());
            assertEquals(24, root.getPaddingTop());
            assertEquals(120, root.getPaddingBottom());

            View image = home.getView().findViewById(R.id.homeImage);
            assertTrue(image.getWidth() > 0);
            // Height follows width at 1024/1280: width 1280 gives 1024 and width 640 gives 512,
            // with integer division dropping any fraction.
            assertEquals(image.getWidth() * 1024 / 1280, image.getHeight());
            // Equal to the plain width means no state bits are set, so the measure was not marked
            // too small.
            assertEquals(image.getWidth(), image.getMeasuredWidthAndState());

            List<String> texts = new ArrayList<>();
            collectTexts(home.getView(), texts);
            // Printed for whoever reads the test log; only "Camera connected" is asserted.
            System.out.println("Home screen:\n  " + String.join("\n  ", texts));
            assertTrue(texts.contains("Camera connected"));
        } finally {
            camera.stop();
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void roundImageClipFollowsItsSize() {
        RoundImageView image = new RoundImageView(RuntimeEnvironment.getApplication(), null);
        image.setImageDrawable(new ColorDrawable(Color.RED));
        Bitmap shot = Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888);
        image.layout(0, 0, 200, 160);
        image.draw(new Canvas(shot));
        // The first draw at 200x160 builds the clip for that size and the bitmap is then cleared.
        // Redrawn at 100x80, the centre (50,40) must be red and the corner (99,79) must stay 0,
        // outside the new rounded clip.
        shot.eraseColor(0);
        image.layout(0, 0, 100, 80);
        image.draw(new Canvas(shot));
        assertEquals(Color.RED, shot.getPixel(50, 40));
        assertEquals(0, shot.getPixel(99, 79)); // the new size's rounded corner
    }

    /**
     * Walks the tree depth first, skipping hidden views with all their children, and keeps
     * non-empty TextView texts in layout order.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }
}
