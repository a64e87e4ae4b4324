/*
 * Builds the About screen and keeps its version and language texts current. onCreateView inflates
 * the layout, sets the title and stores the version and language text views. It also wires the
 * clickable rows. The back button calls the host activity's onBackPressed. The intro, user
 * agreement, privacy policy and contact rows each pass a new fragment to
 * MainActivity.switchFragment, and the language row calls openSettings. openSettings opens the
 * system locale settings, or the general settings if that start fails. onResume fills the version
 * from the package info and the language name from MainActivity.
 */
package app.contact;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravivex.ThermalImagingCamView.MainActivity;

public class AboutFragment extends Fragment {
    private TextView titleView;
    private TextView versionView;
    private TextView languageView;

    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            int i = message.arg1;
            super.handleMessage(message);
        }
    };

    private String getLanguageName() {
        return MainActivity.getLanguageName();
    }

    /**
     * Reads versionName of this app's own package. Falls back to 1.0 when versionName is null or
     * when any exception is thrown, such as a NullPointerException from getActivity() once the
     * fragment is detached.
     */
    private String getAppVersion() {
        String defaultVersion = "1.0";
        String version = defaultVersion;
        try {
            String versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            if (versionName != null)
                version = versionName;
        } catch (Exception e) {
            e.printStackTrace();
            version = defaultVersion;
        }
        return version;
    }

    private void showInfo() {
        versionView.setText(getAppVersion());
        languageView.setText(getLanguageName());
    }

    /**
     * Tries the locale settings screen first and falls back to the general settings screen only
     * when that start fails. A null context does nothing, and a failure of the second start is
     * only logged.
     */
    public static void openSettings(Context context) {
        if (context == null)
            return;
        if (startSettingsActivity(context, new Intent("android.settings.LOCALE_SETTINGS")))
            return;
        startSettingsActivity(context, new Intent("android.settings.SETTINGS"));
    }

    /**
     * Returns true only when startActivity returns without throwing. NEW_TASK is added because
     * callers may pass a non-activity context such as the application context, where starting an
     * activity without that flag throws.
     */
    private static boolean startSettingsActivity(Context context, Intent intent) {
        try {
            // FLAG_ACTIVITY_NEW_TASK
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to
        // container itself.
        View rootView = inflater.inflate(LayoutIds.fragmentAbout, container, false);
        rootView.findViewById(ViewIds.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AboutFragment.this.getActivity().onBackPressed();
            }
        });

        this.titleView = rootView.findViewById(ViewIds.titleText);
        this.titleView.setText(StringIds.aboutTitle);

        rootView.findViewById(ViewIds.introItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntroFragment introFragment = new IntroFragment();
                // Each click builds a fresh IntroFragment and hands it, with this fragment as the
                // first argument, to MainActivity.switchFragment. The other navigation rows below
                // do the same with their own fragment.
                MainActivity.switchFragment(AboutFragment.this, introFragment);
            }
        });

        this.versionView = rootView.findViewById(ViewIds.versionText);

        rootView.findViewById(ViewIds.userAgreementItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserAgreementFragment userAgreementFragment = new UserAgreementFragment();
                MainActivity.switchFragment(AboutFragment.this, userAgreementFragment);
            }
        });

        rootView.findViewById(ViewIds.privacyPolicyItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrivacyPolicyFragment privacyPolicyFragment = new PrivacyPolicyFragment();
                MainActivity.switchFragment(AboutFragment.this, privacyPolicyFragment);
            }
        });

        rootView.findViewById(ViewIds.languageItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AboutFragment.openSettings(MainActivity.getAppContext());
            }
        });

        this.languageView = rootView.findViewById(ViewIds.languageText);

        rootView.findViewById(ViewIds.contactUsItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContactUsFragment contactUsFragment = new ContactUsFragment();
                MainActivity.switchFragment(AboutFragment.this, contactUsFragment);
            }
        });

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("AboutFragment", "onResume");
        // This runs on every resume, after onCreateView has set versionView and languageView.
        // The texts are therefore refreshed on return from the settings screen opened by the
        // language row.
        showInfo();
    }
}
