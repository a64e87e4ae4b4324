/*
 * Shows the intro screen from its layout with the shared title bar. The title is set to the intro
 * text, and the back button hands off to the activity's back handling.
 */
package app.contact;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravivex.ThermalImagingCamView.R;

public class IntroFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_intro, container, false);

        rootView.findViewById(ViewIds.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lets the activity pop this screen the same way the system back key does.
                IntroFragment.this.getActivity().onBackPressed();
            }
        });

        ((TextView) rootView.findViewById(ViewIds.titleText)).setText(R.string.introTitle);

        return rootView;
    }
}
