/*
 * Hosts the app's single fragment container and tracks camera connectivity in static flags that
 * other classes read through static getters. On each resume it registers a Wi-Fi state receiver
 * and runs a background HTTP check against the camera server. The check result sets
 * serverReachable, shows a lost or restored toast and asks the current fragment to refresh.
 * onCreate must run first: it stores the static context, adjusts density and font scale, builds
 * the parallel language tables, prepares the storage folder, adds the first fragment and starts
 * the Wi-Fi foreground service. Back presses pop fragments, then need a second press within
 * backPressIntervalMs to close, and a denied location permission leads through a dialog to the
 * system settings page.
 */
package com.bravivex.ThermalImagingCamView;

import app.contact.StringIds;
import app.contact.LayoutIds;
import app.contact.ViewIds;
import app.contact.AttrResIds;
import app.contact.ViewResIds;
import app.contact.CameraHttpClient;
import app.contact.ThermalViewFragment;

import app.netstate.NetworkStateFragment;

import app.state.CameraState;

import app.media.MessageDialog;
import app.media.NetworkChecker;
import app.media.ScreenMetrics;
import app.media.ToastUtils;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;
import android.window.OnBackInvokedDispatcher;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.bravivex.ThermalImagingCamView.Viewer.BallisticConfig;

import java.io.File;
import java.net.URL;
import java.util.Locale;

public class MainActivity extends Activity {
    /**
     * These connectivity flags are shared with the rest of the app. wifiConnected follows the
     * receiver and is cleared in onPause. serverReachable is set by the HTTP check, the receiver
     * and WifiForegroundService. networkError remembers that a lost message was shown, so the
     * restored message appears only once after it.
     */
    private static boolean wifiConnected;
    private static boolean serverReachable;
    private static boolean networkError;
    private static boolean autoConnect = true;
    /**
     * Set to this activity in onCreate, so static callers get null until the first onCreate has
     * run.
     */
    private static Context appContext;
    private static Locale appLocale;
    /**
     * Captured when the class loads, before any setAppLocale changes the JVM default; getAppLocale
     * falls back to it.
     */
    private static Locale systemLocale = Locale.getDefault();
    /**
     * Window in milliseconds within which a second back press on an empty back stack closes the
     * activity.
     */
    public static int backPressIntervalMs = 2000;
    /**
     * Design aspect of 1280 by 1024, which RoundImageView uses to derive its height from its
     * width.
     */
    public static int designWidth = 1280;
    public static int designHeight = 1024;
    /** The video frame size the players assume until the stream reports its own. */
    public static int defaultVideoWidth = 1280;
    public static int defaultVideoHeight = 1024;
    /**
     * Read once in onCreate to pick storagePath: the private files dir plus DCIM when true, or the
     * public Pictures dir plus folderName when false.
     */
    public static boolean useInternalStorage = true;
    public static String folderName = "";
    public static String storagePath = "";
    /**
     * Parallel arrays filled in onCreate, where languageNames[i] is the display name for
     * supportedLocales[i]; the options menu assumes its item i maps to index i as well. Both are
     * null until onCreate runs, so getLanguageName must not be called before then.
     */
    static Locale[] supportedLocales;
    static String[] languageNames;

    /**
     * Changes the JVM default locale and the stored app locale without reloading resources; the
     * menu handler restarts the activity after calling it.
     */
    public static void setAppLocale(Locale locale) {
        Locale.setDefault(locale);
        appLocale = locale;
    }

    public static void setServerReachable(boolean reachable) {
        serverReachable = reachable;
    }

    public static void setNetworkError(boolean error) {
        networkError = error;
    }

    public static void setAutoConnect(boolean autoConnect) {
        MainActivity.autoConnect = autoConnect;
    }

    /**
     * A toast appears only on a change. isError true always reports a loss and sets networkError.
     * isError false reports restoration only if a loss was reported before, so repeated successful
     * checks stay silent. In every case the fragment now in the container is refreshed if it is
     * one of the two known types.
     */
    private void updateConnectionState(boolean isError) {
        // Vertical toast offset, read in pixels from a dimension resource.
        int toastOffset = (int) (appContext.getResources().getDimension(ViewResIds.viewIdSixth));

        if (isError) {
            ToastUtils.show(appContext, getResources().getString(StringIds.connectionLost), toastOffset);
            setNetworkError(true);
        } else if (isNetworkError()) {
            ToastUtils.show(appContext, getResources().getString(StringIds.connectionRestored), toastOffset);
            setNetworkError(false);
        }

        FragmentManager fm = getFragmentManager();
        Fragment fragment = fm.findFragmentById(ViewIds.fragmentContainer);
        if (fragment instanceof ThermalViewFragment)
            ((ThermalViewFragment) fragment).refresh();

        if (fragment instanceof NetworkStateFragment) {
            ((NetworkStateFragment) fragment).updateStatus();
        }
    }

    SubMenu languageMenu;
    /**
     * Registered in onResume and unregistered in onPause, so it only runs while the activity is in
     * front. A connect event starts a fresh server check. A disconnect event clears wifiConnected
     * and, only if the server was reachable, flips that flag and shows the loss toast once.
     * Broadcasts without network info are ignored.
     */
    BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("MainActivity", "onReceive : " + action);
            // 处理WiFi网络状态变化广播
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                NetworkInfo networkInfo = intent.getParcelableExtra(
                        WifiManager.EXTRA_NETWORK_INFO);
                if (networkInfo != null && networkInfo.isConnected()) {
                    Log.d("MainActivity", "wifi connected");
                    wifiConnected = true;
                    URL url = CameraHttpClient.getServerUrl();
                    new NetworkCheckTask().execute(new URL[]{url});
                } else if (networkInfo != null) {
                    Log.d("MainActivity", "wifi disconnected");
                    wifiConnected = false;
                    if(serverReachable) {
                        serverReachable = false;
                        updateConnectionState(true);
                    }
                }
            }
        }
    };
    public boolean resumed = false;
    private long lastBackPressTime = 0;

    /**
     * Raw AsyncTask that fetches one URL off the main thread and applies the result on the main
     * thread in onPostExecute. Both execute calls in this class pass a URL[], so the cast in
     * doInBackground holds; passing another array type would throw ClassCastException.
     */
    private class NetworkCheckTask extends
            AsyncTask {
        /**
         * The first argument is used when one is given, even if it is null. The config URL is used
         * only for an empty argument list. A null URL yields a null result without any request.
         */
        protected String fetchPage(URL... params) {
            URL url = CameraHttpClient.getConfigUrl();
            if (params.length != 0)
                url = params[0];
            if (url != null)
                return CameraHttpClient.fetch(url);
            else
                return null;
        }

        /**
         * A reply containing the substring OK anywhere marks the server reachable and carries the
         * driver model value, which is parsed into BallisticConfig; a non-numeric value is logged
         * and the previous model kept. Any other reply, null included, marks the server
         * unreachable only when NetworkChecker reports no network at all. A failed request on a
         * working network therefore leaves the flags untouched.
         */
        protected void onResult(String result) {
            Log.d("MainActivity", "get result : " + result);
            if (result != null && result.contains("OK")) {
                serverReachable = true;
                updateConnectionState(false);
                String value = BallisticConfig.parseValue(result, BallisticConfig.ConfigKey.menuDriverModel);
                if (value != null) {
                    try {
                        BallisticConfig.driverModel = Integer.parseInt(value);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                NetworkChecker checker = new NetworkChecker(appContext);
                if (!checker.isNetworkAvailable()) {
                    serverReachable = false;
                    updateConnectionState(true);
                }
            }
            super.onPostExecute(result);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchPage((URL[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onResult((String) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Offers the app settings page for a permission the app can no longer request itself. The
     * positive button gets focus, so key or D-pad navigation starts on it.
     */
    private void showPermissionDialog() {
        MessageDialog dialog = new MessageDialog(appContext);
        dialog.setTitle(getString(StringIds.permissionDialogTitle));
        dialog.setMessage(getString(StringIds.permissionDialogMessage));
        dialog.setPositiveButton(getResources().getString(StringIds.goToSettings), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAppSettings();
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(getResources().getString(StringIds.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.getPositiveButton().requestFocus();
    }

    public static boolean isServerReachable() {
        return serverReachable;
    }

    public static boolean isWifiConnected() {
        return wifiConnected;
    }

    /**
     * Replaces the container content with desFragment and records it on the back stack under its
     * class name. If the top entry already has that name the call does nothing, so tapping the
     * same target twice stacks no duplicates; this relies on entries carrying a name, as those
     * pushed here do. executePendingTransactions completes the swap before the method returns.
     * fragment only supplies the activity and must be attached.
     */
    public static void switchFragment(final Fragment fragment, final Fragment desFragment) {
        FragmentManager fragmentManager = fragment.getActivity().getFragmentManager();

        // 检查最顶层的Fragment
        if (fragmentManager.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry topEntry = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1);
            if (topEntry != null && topEntry.getName().equals(desFragment.getClass().getName()))
                return;  // 避免同一个Fragment多次切换
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.addToBackStack(desFragment.getClass().getName());  // 入栈，方便回退
        transaction.replace(ViewIds.fragmentContainer, desFragment);  // 替换到主布局文件中的容器
        transaction.commit();
        // 强制执行，保证立即执行切换
        fragmentManager.executePendingTransactions();
    }



    /**
     * Popping the bottom entry inclusively removes every entry above it too. This returns to the
     * fragment added in onCreate, which was never put on the back stack.
     */
    public static void popBackStackAll(Activity activity) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        if (fragmentManager.getBackStackEntryCount() == 0)
            return;  // 如果回退栈已经清空，直接返回
        FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(0);
        if(entry == null)
            return;
        fragmentManager.popBackStack(entry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Creates the folder and any missing parents if absent, then returns it.
     */
    public static File getStorageDir() {
        File dir = new File(storagePath);
        if (!dir.exists())
            dir.mkdirs();

        return dir;
    }

    /**
     * Falls back to the locale captured at class load when no app locale has been stored.
     */
    public static Locale getAppLocale() {
        if (appLocale == null)
            return systemLocale;
        return appLocale;
    }

    public static String getFolderName() {
        return folderName;
    }

    /**
     * Chinese locales are matched by country, so zh_CN and zh_TW give the simplified and
     * traditional names. Any other language is matched by its language code alone, and the first
     * match wins; fr_CA, for example, reaches index 4 and returns the French name. A locale with
     * no match, such as zh_HK, falls back to the English name.
     */
    public static String getLanguageName() {
        Locale locale = getAppLocale();
        for (int i = 0; i < supportedLocales.length; i++) {
            if (locale.getLanguage().equals(Locale.SIMPLIFIED_CHINESE.getLanguage())) {
                if (locale.getCountry().equals(supportedLocales[i].getCountry()))
                    return languageNames[i];
            } else if (locale.getLanguage().equals(supportedLocales[i].getLanguage())) {
                return languageNames[i];
            }
        }
        return appContext.getResources().getString(StringIds.languageEnglish);
    }

    /**
     * With an empty back stack the first press only shows a toast and stores its time. With 2000
     * ms, presses at 10000 and 11500 ms close the activity (difference 1500). A second press at
     * 12500 ms (difference 2500) just shows the toast again and restarts the window.
     */
    private void handleBackPress() {
        FragmentManager fm = getFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();  // 回退到上一个 Fragment
        } else {
            // 如果没有 Fragment 可以回退，就考虑双击退出
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastBackPressTime < backPressIntervalMs) {
                finish();  // 双击退出应用
            } else {
                Toast.makeText(this, StringIds.pressBackAgainToExit, Toast.LENGTH_SHORT).show();
                lastBackPressTime = currentTime;
            }
        }
    }

    /**
     * Target of the back callback registered in onCreate on API 33 and newer. Older versions
     * arrive through onBackPressed, and both paths share handleBackPress.
     */
    private void onBackInvoked() {
        handleBackPress();
    }

    public static boolean isNetworkError() {
        return networkError;
    }

    public static boolean isAutoConnect() {
        return autoConnect;
    }

    // 将小端序的 int 转为点分十进制 IP 字符串
    public static String formatIpAddress(int ipAddress) {
        // The low byte is the first octet, so 0x0100A8C0 gives 192, 168, 0 and 1 and yields
        // 192.168.0.1. The unsigned shift and the mask keep each octet within 0 to 255 for
        // negative inputs too.
        return (ipAddress & 0xFF) + "." +
                ((ipAddress >>> 8) & 0xFF) + "." +
                ((ipAddress >>> 16) & 0xFF) + "." +
                (ipAddress >>> 24 & 0xFF);
    }

    /**
     * Pads the view so content sits below the status bar and above the navigation bar. Navigation
     * heights below 100 px count as zero, so a 48 px bar gets no bottom padding while a 126 px bar
     * does. The insets are returned unconsumed, so child views still receive them.
     */
    private static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat windowInsets) {
        int statusBarHeight = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
        int navBarHeight = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
        // 小于 100 的导航栏高度不留边距
        if (navBarHeight > 0 && navBarHeight < 100)
            navBarHeight = 0;
        Log.d("MainActivity", "statusBarHeight:" + statusBarHeight + ", navBarHeight:" + navBarHeight);
        v.setPadding(0, statusBarHeight, 0, navBarHeight);
        return windowInsets;
    }

    /**
     * Request code 1000 is what onActivityResult checks to test the location permission again
     * after the user returns.
     */
    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("Fragment Activity", "ON CREATE " + savedInstanceState);
        // Set before any HTTP use so each request opens a new connection instead of reusing a
        // pooled one.
        System.setProperty("http.keepAlive", "false");
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                    () -> onBackInvoked()
            );
        }
        appContext = this;

        // 屏幕宽度放不下 5 个条目时按比例调整 density
        try {
            // Any failure in the measurement or reconfiguration is only logged, and the original
            // density stays.
            int dw = ScreenMetrics.getScreenWidth(this);
            int dh = ScreenMetrics.getScreenHeight(this);

            float itemWidth = getResources().getDimension(ViewResIds.viewIdFirst);
            float itemWidthPx = getResources().getDimension(ViewResIds.viewIdSecond);
            // When five items of the first dimension are wider than the screen, densityDpi is
            // recomputed from the screen width and the second dimension. For a 1080 px screen and
            // a 240 px item, 1200 > 1080. Integer division gives 1080 / 5 = 216, then 216 / 240 *
            // 160 = 144 dpi. Font scale is reset to 1 in the same configuration.
            if (itemWidth * 5 > dw && dw > 0) {
                Log.d("MainActivity", "get window dw:" + dw + ", dh:" + dh + ", itemWidth:" + itemWidth + ", itemWidthPx:" + itemWidthPx);
                Configuration cfg = new Configuration(getResources().getConfiguration());
                cfg.fontScale = 1.0f;
                cfg.densityDpi = (int) (dw / 5 / itemWidthPx * DisplayMetrics.DENSITY_DEFAULT);
                Log.d("MainActivity", "change density to " + cfg.densityDpi);
                getResources().updateConfiguration(cfg, getResources().getDisplayMetrics());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Order must match supportedLocales entry by entry. The first two entries are both the
        // English name, for Locale.US and Locale.ENGLISH.
        languageNames = new String[]{
                getResources().getString(StringIds.languageEnglish),
                getResources().getString(StringIds.languageEnglish),
                getResources().getString(StringIds.languageSimplifiedChinese),
                getResources().getString(StringIds.languageTraditionalChinese),
                getResources().getString(StringIds.languageFrench),
                getResources().getString(StringIds.languageGerman),
                getResources().getString(StringIds.languageSpanish),
                getResources().getString(StringIds.languagePortuguese),
                getResources().getString(StringIds.languageItalian),
                getResources().getString(StringIds.languagePolish),
                getResources().getString(StringIds.languageCzech),
                getResources().getString(StringIds.languageSlovak),
                getResources().getString(StringIds.languageNorwegian),
                getResources().getString(StringIds.languageSwedish),
                getResources().getString(StringIds.languageDanish),
                getResources().getString(StringIds.languageHungarian),
                getResources().getString(StringIds.languageFinnish),
                getResources().getString(StringIds.languageDutch),
                getResources().getString(StringIds.languageRussian)
        };
        Locale french = new Locale("fr");
        Locale german = new Locale("de");
        Locale spanish = new Locale("es");
        Locale pt = new Locale("pt");
        Locale it = new Locale("it");
        Locale pl = new Locale("pl");
        Locale cs = new Locale("cs");
        Locale sk = new Locale("sk");
        Locale nb = new Locale("nb");
        Locale sv = new Locale("sv");
        Locale da = new Locale("da");
        Locale hu = new Locale("hu");
        Locale fi = new Locale("fi");
        Locale nl = new Locale("nl");
        Locale ru = new Locale("ru");


        supportedLocales = new Locale[]{
                Locale.US,
                Locale.ENGLISH,
                Locale.SIMPLIFIED_CHINESE,
                Locale.TRADITIONAL_CHINESE,
                french,
                german,
                spanish,
                pt,
                it,
                pl,
                cs,
                sk,
                nb,
                sv,
                da,
                hu,
                fi,
                nl,
                ru
        };
        if (appLocale == null)
            appLocale = systemLocale;

        // The app name becomes the folder name used in the public Pictures path.
        folderName = getResources().getString(StringIds.appName);
        appLocale = getResources().getConfiguration().locale;
        if (useInternalStorage)
            storagePath = getFilesDir() + File.separator + "DCIM";
        else
            storagePath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES) + File.separator + folderName;
        Log.i("Fragment Activity", storagePath);
        File storageDir = new File(storagePath);
        if (!storageDir.exists())
            storageDir.mkdirs();

        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // 设置状态栏颜色
        getWindow().setStatusBarColor(getColor(AttrResIds.attrIdSecond));

        // requestWindowFeature has to come before setContentView, because the window rejects
        // feature requests once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
        setContentView(LayoutIds.mainLayout);
        setTitle(getResources().getString(StringIds.appName));

        View root = findViewById(android.R.id.content);
        // Pads the root content view by the system bar insets each time they are dispatched.
        ViewCompat.setOnApplyWindowInsetsListener(root, (v, windowInsets) -> {
            return applyWindowInsets(v, windowInsets);
        });
        setProgressBarIndeterminateVisibility(false);

        ImageView progress = findViewById(ViewIds.progressImage);
        progress.setVisibility(View.GONE);

        // On recreation the framework restores fragments itself, so the first fragment is added
        // only on a fresh start to avoid a second copy. It is not put on the back stack, which
        // makes it the base that back presses and popBackStackAll return to.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransation = fragmentManager.beginTransaction();
            ThermalViewFragment showFragment = new ThermalViewFragment();
            fragmentTransation.add(ViewIds.fragmentContainer, showFragment);  // 添加到主布局的容器中
            fragmentTransation.commit();
        }
        CameraState.reset();
        // The started service must call startForeground promptly, which its onCreate does.
        ContextCompat.startForegroundService(this, new Intent(this, WifiForegroundService.class));
        // 请求定位权限
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity activity = MainActivity.this;
                // The delayed run can land after the activity has started closing, so the request
                // is skipped then.
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    requestPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
                }
            }
        }, 250); // 延迟 250ms
    }

    /**
     * Request code 100 pairs with onRequestPermissionsResult. When the permission is already
     * granted, only a log line is written.
     */
    public void requestPermission(Context context, String permission) {
        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            Log.d("MainActivity", "permission:" + permission + " not granted");
            // 没有权限，申请权限
            ActivityCompat.requestPermissions(this,
                    new String[]{permission}, 100);
        } else {
            Log.d("MainActivity", "permission:" + permission + " granted");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        try {
            Configuration override = new Configuration(newBase.getResources().getConfiguration());
            override.fontScale = 1.0f; // 恢复默认字体大小，防止字体被缩放
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Context newContext = newBase.createConfigurationContext(override);
                super.attachBaseContext(newContext);
            } else {
                newBase.getResources().updateConfiguration(override, newBase.getResources().getDisplayMetrics());
                super.attachBaseContext(newBase);
            }
        }catch (Exception e) {
            e.printStackTrace();
            super.attachBaseContext(newBase);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1000) {
            // 从设置页面返回后检查权限
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(!isDestroyed() && !isFinishing()) {
                            showPermissionDialog();
                        }
                    }
                }, 250); // 延迟 250ms
            }
        }
    }

    @Override
    public void onBackPressed() {
        handleBackPress();  // 调用统一的回退逻辑
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button clears the whole back stack instead of popping one entry.
        switch (item.getItemId()) {
            case android.R.id.home:
                popBackStackAll(MainActivity.this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        Log.d("MainActivity", "onPause");
        super.onPause();
        if (wifiReceiver != null)
            unregisterReceiver(wifiReceiver);
        wifiConnected = false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (languageMenu != null) {
            int total = languageMenu.size();
            for (int i = 0; i < total; i++) {
                MenuItem item = languageMenu.getItem(i);
                if (i > 0 && getAppLocale().equals(supportedLocales[i]))
                    item.setChecked(true);
                else
                    item.setChecked(false);
                item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int total = languageMenu.size();
                        for (int i = 0; i < total; i++) {
                            MenuItem it = languageMenu.getItem(i);
                            if (item == it && !it.isChecked()) {
                                it.setChecked(true);
                                setAppLocale(supportedLocales[i]);
                                Intent intent = getIntent();
                                finish();
                                startActivity(intent);
                            } else {
                                it.setChecked(false);
                            }
                        }
                        return true;
                    }
                });
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("MainActivity", "onRequestPermissionsResult requestCode:" + requestCode
                + ", grantResults:" + (grantResults.length > 0 ? grantResults[0] : "none"));
        if (requestCode == 100 && permissions.length > 0) {
            if (grantResults.length <= 0 ||
                    grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    showPermissionDialog();
                } else {
                    // 用户拒绝，但可以再次请求
                    ActivityCompat.requestPermissions(this,
                            new String[]{permissions[0]}, 100);

                }
            }
        }
    }

    @Override
    protected void onResume() {
        Log.d("MainActivity", "onResume");
        super.onResume();
        IntentFilter wifiFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(wifiReceiver, wifiFilter);
        URL url = CameraHttpClient.getServerUrl();
        new NetworkCheckTask().execute(new URL[]{url});
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
