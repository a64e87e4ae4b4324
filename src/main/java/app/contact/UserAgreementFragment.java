/*
 * Shows the user agreement screen. onCreateView inflates fragmentUserAgreement, makes the back
 * button call the host activity's onBackPressed, keeps the title and content views, and sets the
 * title from a string resource. onResume only logs.
 */
package app.contact;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class UserAgreementFragment extends Fragment {
    private LinearLayout contentLayout;
    private TextView titleView;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The framework adds the returned view to container itself, hence false. Container is
        // still passed so the root's layout parameters are built for it.
        View rootView = inflater.inflate(LayoutIds.fragmentUserAgreement, container, false);

        rootView.findViewById(ViewIds.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserAgreementFragment.this.getActivity().onBackPressed();
            }
        });

        this.titleView = rootView.findViewById(ViewIds.titleText);
        this.contentLayout = rootView.findViewById(ViewIds.contentLayout);

        this.titleView.setText(StringIds.userAgreementTitle);

        return rootView;
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("UserAgreementFragment", "onResume");
    }
}
