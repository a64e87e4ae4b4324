package com.bravivex.ThermalImagingCamView.Viewer;

import android.app.Activity;

import app.contact.CameraHttpClient;
import app.contact.ViewIds;

import com.bravivex.ThermalImagingCamView.CameraTestSupport;
import com.bravivex.ThermalImagingCamView.MainActivity;
import com.bravivex.ThermalImagingCamView.R;

import org.robolectric.Robolectric;

/** Opens the live view as a user does: MainActivity, the home screen's network entry, the action button. */
final class LiveTestSupport {
    static BallisticConfig openLiveView() {
        CameraHttpClient.BaseFetchTask.outstanding = 0;
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CameraTestSupport.settle();
        CameraTestSupport.setGateway(main);
        main.findViewById(R.id.homeNetworkEntry).performClick();
        main.findViewById(ViewIds.actionButton).performClick();
        CameraTestSupport.settle();
        return (BallisticConfig) main.getFragmentManager().findFragmentById(ViewIds.fragmentContainer);
    }
}
