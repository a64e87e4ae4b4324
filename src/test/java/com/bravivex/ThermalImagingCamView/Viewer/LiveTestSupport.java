/*
 * openLiveView returns the BallisticConfig fragment that the two clicks leave in
 * fragmentContainer, after settle(); it is static so that static test helpers can call it.
 */
package com.bravivex.ThermalImagingCamView.Viewer;

import android.app.Activity;

import app.contact.ViewIds;

import com.bravivex.ThermalImagingCamView.CameraTestSupport;
import com.bravivex.ThermalImagingCamView.R;

/** Opens the live view as a user does: MainActivity, the home screen's network entry, the action button. */
abstract class LiveTestSupport extends CameraTestSupport {
    static BallisticConfig openLiveView() {
        Activity main = launchMain(null).get();
        main.findViewById(R.id.homeNetworkEntry).performClick();
        main.findViewById(ViewIds.actionButton).performClick();
        settle();
        return (BallisticConfig) main.getFragmentManager().findFragmentById(ViewIds.fragmentContainer);
    }
}
