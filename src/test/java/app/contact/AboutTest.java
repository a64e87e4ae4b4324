/*
 * Robolectric tests that start the app from its splash screen and drive the About section through
 * real clicks and back presses. After each step they check which fragment sits in the container.
 * Every action is followed by CameraTestSupport.settle, so transactions and posted work finish
 * before anything is asserted. Intents are made resolvable by registering a fake activity with the
 * shadow package manager, and a QR image is generated with ZXing to test the contact screen's long
 * press.
 */
package app.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravivex.ThermalImagingCamView.CameraTestSupport;
import com.bravivex.ThermalImagingCamView.MainActivity;
import com.bravivex.ThermalImagingCamView.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Locale;

/** The About pages, Contact us and the back press, reached from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    private MainActivity main;

    @Before
    public void launch() {
        // Each test gets a fresh MainActivity that has already passed the splash screen.
        main = CameraTestSupport.launchFromSplash().get();
    }

    private Fragment top() {
        // Returns whatever fragment the main container currently shows; the helpers below look up
        // views inside it.
        return main.getFragmentManager().findFragmentById(ViewIds.fragmentContainer);
    }

    private View view(int id) {
        return top().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(View view) {
        view.performClick();
        CameraTestSupport.settle();
    }

    private void back() {
        main.onBackPressed();
        CameraTestSupport.settle();
    }

    private void openAbout() {
        click(view(R.id.homeAboutEntry));
        assertTrue(top() instanceof AboutFragment);
    }

    /**
     * Registers a placeholder activity for exactly this intent, so the package manager can resolve
     * it.
     */
    private void resolvable(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "viewer";
        info.activityInfo.name = "viewer.Main";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    @Config(qualifiers = "fr")
    public void aboutShowsVersionAndLanguageAndOpensItsRows() {
        // Sets the version name the package manager will report, before About is opened and reads
        // it.
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionName = "2.5";
        openAbout();
        assertEquals("2.5", text(ViewIds.versionText));
        // The fr qualifier runs the test in French, so the language row shows the French name.
        assertEquals(main.getString(StringIds.languageFrench), text(ViewIds.languageText));

        int[] rows = {ViewIds.introItem, ViewIds.userAgreementItem, ViewIds.privacyPolicyItem, ViewIds.contactUsItem};
        Class<?>[] screens = {IntroFragment.class, UserAgreementFragment.class, PrivacyPolicyFragment.class, ContactUsFragment.class};
        // For each row, the first click opens its screen. A second click on the same row view
        // leaves the back stack at two entries (About and the opened screen), so no duplicate is
        // pushed. Back then returns to About.
        for (int i = 0; i < rows.length; i++) {
            View row = view(rows[i]);
            click(row);
            assertSame(screens[i], top().getClass());
            click(row);
            assertEquals(2, main.getFragmentManager().getBackStackEntryCount());
            back();
        }

        // A version that cannot be read shows "1.0" when About resumes.
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionName = null;
        // Opening and leaving the intro page makes About resume and read the version, which is now
        // null.
        click(view(ViewIds.introItem));
        back();
        assertEquals("1.0", text(ViewIds.versionText));

        click(view(ViewIds.languageItem));
        assertEquals("android.settings.LOCALE_SETTINGS", shadowOf(main).getNextStartedActivity().getAction());
        // Without a locale settings screen the general settings open.
        shadowOf(main.getApplication()).checkActivities(true);
        resolvable(new Intent("android.settings.SETTINGS"));
        click(view(ViewIds.languageItem));
        assertEquals("android.settings.SETTINGS", shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void textPagesShowTitleAndTextAndGoBack() {
        openAbout();
        int[] rows = {ViewIds.introItem, ViewIds.userAgreementItem, ViewIds.privacyPolicyItem};
        int[] titles = {R.string.introTitle, StringIds.userAgreementTitle, R.string.privacyPolicyTitle};
        int[] texts = {R.string.introText, R.string.userAgreementText, R.string.privacyPolicyText};
        for (int i = 0; i < rows.length; i++) {
            click(view(rows[i]));
            assertEquals(main.getString(titles[i]), text(ViewIds.titleText));
            ArrayList<View> found = new ArrayList<>();
            top().getView().findViewsWithText(found, main.getString(texts[i]), View.FIND_VIEWS_WITH_TEXT);
            assertEquals(1, found.size());
            click(view(ViewIds.backButton));
            assertTrue(top() instanceof AboutFragment);
        }
    }

    @Test
    public void contactUsPreviewsAndOpensQrLinks() throws Exception {
        openAbout();
        click(view(ViewIds.contactUsItem));
        ImageView second = (ImageView) view(ViewIds.secondImage);
        ImageView preview = (ImageView) view(ViewIds.previewImage);

        click(second);
        assertEquals(View.GONE, view(ViewIds.contentLayout).getVisibility());
        assertEquals(View.VISIBLE, preview.getVisibility());
        // The preview shows the very same bitmap object as the tapped image, not a copy.
        assertSame(((BitmapDrawable) second.getDrawable()).getBitmap(), ((BitmapDrawable) preview.getDrawable()).getBitmap());
        click(preview);
        assertEquals(View.VISIBLE, view(ViewIds.contentLayout).getVisibility());
        assertEquals(View.GONE, preview.getVisibility());

        String link = "https://example.com/contact";
        // The link is encoded into a 200 by 200 matrix and painted black on white, one pixel per
        // cell, so the image can be decoded back to the link on a long press.
        BitMatrix matrix = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap qr = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 200; y++)
            for (int x = 0; x < 200; x++)
                qr.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
        second.setImageDrawable(new BitmapDrawable(main.getResources(), qr));

        // No app takes the link: nothing starts.
        second.performLongClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        // Once a viewer is registered for the link, the long press starts ACTION_VIEW with the
        // decoded address as its data.
        resolvable(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        second.performLongClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(link, started.getDataString());

        // A placeholder holds no QR code: only logged.
        ShadowLog.clear();
        view(ViewIds.thirdImage).performLongClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(ShadowLog.getLogsForTag("ContactUsFragment").stream()
                .anyMatch(l -> l.type == Log.ERROR && l.msg.equals("Failed to recognize QR code")));
    }

    @Test
    public void backPopsScreensThenNeedsTwoPressesToExit() {
        openAbout();
        click(view(ViewIds.introItem));
        back();
        assertTrue(top() instanceof AboutFragment);
        back();
        // Two back presses from the intro page lead through About to the home screen.
        assertTrue(top() instanceof ThermalViewFragment);

        back();
        // At home the first back press only shows a toast; the second, within the time window,
        // finishes the activity.
        assertEquals(main.getString(StringIds.pressBackAgainToExit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        back();
        assertTrue(main.isFinishing());
    }

    @Test
    public void secondBackPressCountsOnlyWithin2000Ms() throws InterruptedException {
        back();
        // Waiting 2100 ms, past the 2000 ms window, makes the second press count as a new first
        // press: two toasts appear and the activity does not finish.
        Thread.sleep(2100);
        back();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
    }

    @Test
    public void languageNameMatchesChineseByCountryOthersByLanguage() {
        Locale saved = Locale.getDefault();
        try {
            // Chinese is told apart by country, with TW giving traditional and CN giving
            // simplified. Swiss German still maps by language to German, and Japanese falls back
            // to English.
            MainActivity.setAppLocale(Locale.TRADITIONAL_CHINESE);
            assertEquals(main.getString(StringIds.languageTraditionalChinese), MainActivity.getLanguageName());
            MainActivity.setAppLocale(Locale.SIMPLIFIED_CHINESE);
            assertEquals(main.getString(StringIds.languageSimplifiedChinese), MainActivity.getLanguageName());
            MainActivity.setAppLocale(new Locale("de", "CH"));
            assertEquals(main.getString(StringIds.languageGerman), MainActivity.getLanguageName());
            MainActivity.setAppLocale(Locale.JAPANESE);
            assertEquals(main.getString(StringIds.languageEnglish), MainActivity.getLanguageName());
        } finally {
            // The default locale is restored whatever happens, so later tests do not inherit the
            // last locale set here.
            Locale.setDefault(saved);
        }
    }
}
