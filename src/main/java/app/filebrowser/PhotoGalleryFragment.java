/*
 * Shows a dated gallery screen whose child container holds either a local file browser or a device
 * browser for the camera's DCIM or Photo folder. Tab clicks update selected states, remember the
 * choice in sourceMode and deviceIndex, and replace the child fragment; the device tab re-clicks
 * whichever device sub-tab was chosen last. ip, path and directory come from the arguments built
 * by newInstance, with defaults filled in onCreate. A DateChangeReceiver registered in onResume
 * and unregistered in onPause refreshes the date label when the day changes.
 */
package app.filebrowser;

import app.contact.CameraHttpClient;
import app.contact.ViewIds;
import app.contact.LayoutIds;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoGalleryFragment extends Fragment
{
    private Button localTab;
    private Button deviceTab;
    private Button dcimTab;
    private Button photoTab;
    /**
     * 0 means the DCIM sub-tab, 1 the Photo sub-tab; the device tab uses it to reopen the last one
     * chosen.
     */
    private int deviceIndex = 0;
    /**
     * The child now in the container; the select button toggles selection mode on it.
     */
    private Fragment currentFragment;

    private TextView dateView;
    private BroadcastReceiver receiver;
    private String ip;
    private String path;
    private String directory;
    /**
     * Kept as a field so a recreated view reopens whichever source tab was last chosen.
     */
    private int sourceMode = 1;//local or device, default is device
    private Context context;


    // newInstance constructor for creating fragment with arguments
    public static PhotoGalleryFragment newInstance(String ip, String path, String directory)
    {
        // Null values are left out of the bundle so the defaults in onCreate apply to them.
        PhotoGalleryFragment pgfragment = new PhotoGalleryFragment();
        Bundle args = new Bundle();
        if (ip != null)args.putString("ip", ip);
        if (path != null) args.putString("path", path);
        if (directory != null) args.putString("directory", directory);
        pgfragment.setArguments(args);
        return pgfragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Log.d("PhotoGalleryFragment", "onCreate");
        super.onCreate(savedInstanceState);
        // Requires an argument bundle, so instances should come from newInstance.
        ip = getArguments().getString("ip");
        // Without an ip argument the Wi-Fi DHCP gateway address is used, with the camera's port when
        // it is not 80. A gateway of 0 leaves ip null. The device tabs list from ip and path.
        if (ip == null)
            ip = CameraHttpClient.getCameraIp();

        path = getArguments().getString("path");
        // Without a path argument the camera's configured path is used.
        if (path == null)
            path = CameraHttpClient.CONFIG_PATH;

        directory = getArguments().getString("directory");
        if (directory == null)
            directory = "Photo";

        // Built once per fragment so onResume and onPause register and unregister the same
        // receiver object.
        receiver = new DateChangeReceiver();
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.d("PhotoGalleryFragment", "onCreateView");
        View view = inflater.inflate(LayoutIds.photoGallery, container, false);
        dateView = view.findViewById(ViewIds.dateText);
        Date today = new Date();
        SimpleDateFormat formatter;
        // Year, zero-padded month and day separated by spaces; the receiver uses the same pattern
        // so both updates look alike.
        formatter = new SimpleDateFormat ("yyyy MM dd");
        String dataString = formatter.format(today);
        dateView.setText(dataString);
        ImageButton backButton = view.findViewById(ViewIds.backButton);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        ImageButton selectButton = view.findViewById(ViewIds.selectButton);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works only on the two browser types; with any other child, or none, the click
                // does nothing.
                if (currentFragment instanceof DeviceFileBrowserFragment) {
                    DeviceFileBrowserFragment fragment = (DeviceFileBrowserFragment) currentFragment;
                    fragment.setSelectionMode(!fragment.isSelectionMode());
                } else if (currentFragment instanceof LocalFileBrowserFragment){
                    LocalFileBrowserFragment fragment = (LocalFileBrowserFragment) currentFragment;
                    fragment.setSelectionMode(!fragment.isSelectionMode());
                }
            }
        });
        localTab = view.findViewById(ViewIds.localTab);
        localTab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                localTab.setSelected(true);
                deviceTab.setSelected(false);
                sourceMode = 0;
                dcimTab.setVisibility(View.GONE);
                photoTab.setVisibility(View.GONE);

                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                // A fresh local browser on every click; replace removes the previous child from
                // the container.
                currentFragment = new LocalFileBrowserFragment();
                transaction.replace(ViewIds.fragmentContainer, currentFragment, "local");
                transaction.commit();
            }
        });

        // The device tab's handler touches dcimTab and photoTab and then clicks one of them, so
        // the device listing is built by that sub-tab's handler; the default click is made last in
        // this method, after all four tabs are looked up.
        deviceTab = view.findViewById(ViewIds.deviceTab);
        deviceTab.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                localTab.setSelected(false);
                deviceTab.setSelected(true);
                sourceMode = 1;
                dcimTab.setVisibility(View.VISIBLE);
                photoTab.setVisibility(View.VISIBLE);

                (deviceIndex == 0 ? dcimTab :photoTab).performClick();
            }
        });

        dcimTab = view.findViewById(ViewIds.dcimTab);
        dcimTab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                dcimTab.setSelected(true);
                photoTab.setSelected(false);
                deviceIndex = 0;

                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                // Each click builds a new device browser for the DCIM folder from the same ip and
                // path.
                currentFragment = DeviceFileBrowserFragment.newInstance(ip, path, "DCIM");
                transaction.replace(ViewIds.fragmentContainer, currentFragment, "device");
                transaction.commit();
            }
        });

        photoTab = view.findViewById(ViewIds.photoTab);
        photoTab.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dcimTab.setSelected(false);
                photoTab.setSelected(true);
                deviceIndex = 1;

                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                currentFragment = DeviceFileBrowserFragment.newInstance(ip, path, "Photo");
                transaction.replace(ViewIds.fragmentContainer, currentFragment, "device");
                transaction.commit();
            }
        });

        // default show device dcim
        (sourceMode == 1 ? deviceTab : localTab).performClick();

        return view;
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        Log.d("PhotoGalleryFragment","onPause");
        // Must stay balanced with the registration in onResume, since unregistering a receiver
        // that is not registered throws.
        getActivity().unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.d("PhotoGalleryFragment","onResume");
        IntentFilter datefilter = new IntentFilter();
        datefilter.addAction(Intent.ACTION_DATE_CHANGED);
        // Registering only while resumed means the label is refreshed only while the screen is in
        // front.
        getActivity().registerReceiver(receiver, datefilter);
        super.onResume();
    }

    /**
     * An inner, non-static class so it can write to the fragment's dateView.
     */
    public class DateChangeReceiver extends BroadcastReceiver {
        String tag = getClass().getSimpleName();
        private Context context;
        @Override
        public void onReceive(Context context, Intent intent) {
            this.context = context;
            // The filter carries only ACTION_DATE_CHANGED, so this check guards against other
            // actions reaching the receiver.
            if (intent.getAction().equals(Intent.ACTION_DATE_CHANGED))
            {
                Date today = new Date();
                SimpleDateFormat formatter;
                formatter = new SimpleDateFormat ("yyyy MM dd");
                String dataString = formatter.format(today);
                dateView.setText(dataString);
            }
        }
    }

}
