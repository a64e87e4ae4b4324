/*
 * Home screen that shows whether the camera answers and opens the other screens. onCreateView
 * binds the two state views and routes the three entries to onClick. onClick swaps in the chosen
 * fragment through MainActivity.switchFragment. onResume calls refresh, so the state is redrawn
 * each time the screen comes back to the front.
 */
package app.contact;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravivex.ThermalImagingCamView.MainActivity;
import com.bravivex.ThermalImagingCamView.R;

import app.filebrowser.PhotoGalleryFragment;
import app.netstate.NetworkStateFragment;

/**
 * The home screen: the camera's connection state and the entries to the network screen, the
 * gallery and About.
 */
public class ThermalViewFragment extends Fragment implements View.OnClickListener {
    /**
     * Set only in onCreateView, so refresh needs the view created first.
     */
    private ImageView stateIcon;
    private TextView stateText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_thermal_view, container, false);
        stateIcon = view.findViewById(R.id.homeStateIcon);
        stateText = view.findViewById(R.id.homeStateText);
        view.findViewById(R.id.homeNetworkEntry).setOnClickListener(this);
        view.findViewById(R.id.homeGalleryEntry).setOnClickListener(this);
        view.findViewById(R.id.homeAboutEntry).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /** Redraws the connection state from MainActivity.isServerReachable(). */
    public void refresh() {
        boolean reachable = MainActivity.isServerReachable();
        // One flag picks both the icon and the text, so the two always agree.
        stateIcon.setImageResource(reachable ? DimenIds.connectedIcon : DimenIds.disconnectedIcon);
        stateText.setText(reachable ? R.string.homeCameraConnected : R.string.homeCameraDisconnected);
    }

    @Override
    public void onClick(View view) {
        // A view with none of the three ids falls through and does nothing.
        int id = view.getId();
        if (id == R.id.homeNetworkEntry)
            MainActivity.switchFragment(this, new NetworkStateFragment());
        else if (id == R.id.homeGalleryEntry)
            MainActivity.switchFragment(this, PhotoGalleryFragment.newInstance(null, null, null));
        else if (id == R.id.homeAboutEntry)
            MainActivity.switchFragment(this, new AboutFragment());
    }
}
