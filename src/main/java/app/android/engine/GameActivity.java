/*
 * Hosts the game: onCreate sizes a frame buffer 480 pixels wide whose height follows the screen's
 * aspect ratio, builds graphics, file, audio and input around it and the render view that shows
 * it, then asks the subclass for the first screen. Ad consent is requested at start; once ads may
 * be requested, initAds loads an interstitial and two banners and replaces the content view with a
 * layout holding a banner and the render view. onResume and onPause start and join the render
 * thread and pass the lifecycle on to the current screen, holding a wake lock while resumed.
 */
package app.android.engine;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.torretix.crossword.R;
import com.torretix.crossword.Urls;

import java.util.concurrent.atomic.AtomicBoolean;

import framework.Audio;
import framework.FileIO;
import framework.Game;
import framework.GameView;
import framework.Graphics;
import framework.Input;

/**
 * Base activity that wires up rendering, input, file IO, audio, consent and ads. Subclasses supply
 * the first screen through createGameView.
 */
public abstract class GameActivity extends Activity implements Game {
    /**
     * Static and set at the end of onCreate, so it is null before then and a later activity
     * instance overwrites it.
     */
    public static Vibrator vibrator;
    /**
     * Stays 0 on tall screens, where the window is full screen and the status bar is not measured;
     * otherwise it is taken off the display height when scaling touches.
     */
    public static int statusBarHeight = 0;
    /**
     * Static defaults until onCreate recomputes them; renderHeight becomes 480 times the aspect
     * ratio, e.g. 1066 on a 1080 by 2400 display.
     */
    public static int renderWidth = 480;
    public static int renderHeight = 800;
    public long startTime = System.currentTimeMillis();
    public final String tag = "AndroidGame";
    /**
     * Starts at construction, so showInterstitial's two-minute gap also holds for the first retry
     * after launch.
     */
    public long lastAdRequestTime = System.currentTimeMillis();
    /**
     * True when the height is at least twice the width; 1080 by 2400 gives about 2.22, so such a
     * screen runs without the status bar.
     */
    public static boolean isTallScreen = false;
    /**
     * Set only through setInterstitialAd from the ad callbacks; null means none is ready, which
     * makes showInterstitial request one.
     */
    public InterstitialAd interstitialAd;
    public AdView topAd;
    public AdView bottomAd;
    /**
     * Empty extras bundle attached to the banner and first interstitial requests in initAds;
     * anything put in it before initAds runs reaches the ad network adapter.
     */
    public Bundle adExtras = new Bundle();
    /**
     * Makes initAds run once, although both onCreate and the consent callback may call it.
     */
    public final AtomicBoolean adsInitialized = new AtomicBoolean(false);
    public ConsentInformation consentInfo;
    public Audio audio;
    public GameView screen;
    public Input input;
    public FileIO fileIO;
    public Graphics graphics;
    /**
     * Display height over width in pixels, computed in onCreate.
     */
    public float aspectRatio;
    public RenderView renderView;
    public PowerManager.WakeLock wakeLock;
    public int themeId;
    public RelativeLayout adLayout;
    public InterstitialAdLoadCallback interstitialLoadCallback;
    public FullScreenContentCallback fullScreenCallback;

    /**
     * Returns the ad it stores, which lets onAdLoaded attach the full-screen callback in the same
     * expression; passing null clears the slot.
     */
    static public InterstitialAd setInterstitialAd(GameActivity gameActivity, InterstitialAd interstitialAd) {
        gameActivity.interstitialAd = interstitialAd;
        return interstitialAd;
    }

    public static int getRenderHeight() {
        return renderHeight;
    }

    public static int getRenderWidth() {
        return renderWidth;
    }

    /**
     * The notice is posted to the UI thread with runOnUiThread and shown a third of the render
     * height below the top, e.g. 355 for a height of 1066; the privacy options form is then opened
     * from the calling thread and any error it reports is ignored.
     */
    public void showPrivacyOptions() {
        runOnUiThread(() -> {
            Toast toast = Toast.makeText(this, "This applies to users in the EU", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP, 0, getRenderHeight() / 3);
            toast.show();
        });
        UserMessagingPlatform.showPrivacyOptionsForm(this, formError -> {

        });
    }

    /**
     * A loaded interstitial is shown. With none loaded and ads initialised, another is asked for
     * at most once per 120000 ms, which is two minutes.
     */
    public void showInterstitial() {
        if (interstitialAd != null) {

            interstitialAd.show(this);

        } else {
            long currentTime = System.currentTimeMillis();
            // No request is made before initAds has run, since the load callback it passes is
            // created there; with the last request at t, a call at t + 90000 ms does nothing and
            // one at t + 130000 ms loads.
            if (currentTime > (lastAdRequestTime + 120000L) && adsInitialized.get()) {
                AdRequest adRequest = new AdRequest.Builder().build();
                InterstitialAd.load(this, "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest, interstitialLoadCallback);
                // The time is recorded when the request is made, not when it succeeds, so a failed
                // load still waits the full two minutes.
                lastAdRequestTime = currentTime;
            }
        }
    }

    public AdView getTopAd() {
        return topAd;
    }

    public GameView getCurrentScreen() {
        return this.screen;
    }

    @Override
    public Input getInput() {
        return this.input;
    }

    @Override
    public FileIO getFileIO() {
        return this.fileIO;
    }

    @Override
    public Graphics getCanvas() {
        return this.graphics;
    }

    @Override
    public float getAspectRatio() {
        return this.aspectRatio;
    }

    public AdView getBottomAd() {
        return this.bottomAd;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is read from preferences and applied before any view is created, as setTheme
        // has no effect on views that already exist.
        selectTheme();
        setTheme(themeId);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Multiplied by 1.0f so the division is done in floating point; 2400 by 1080 pixels gives
        // about 2.22.
        aspectRatio = (metrics.heightPixels * 1.0f) / (metrics.widthPixels * 1.0f);
        isTallScreen = aspectRatio >= 2f;

        // This must come before setContentView, which is called below or in initAds.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (isTallScreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            statusBarHeight = getStatusBarHeight();//only measure if its not full screen mode
        }
        if (isTallScreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        renderWidth = 480;
        // Width is fixed at 480 and height follows the screen, so the frame buffer has the
        // display's shape; on a 1080 by 2400 screen it is 480 by 1066.
        renderHeight = (int) (renderWidth * aspectRatio);
        Bitmap frameBuffer = Bitmap.createBitmap(renderWidth, renderHeight, Bitmap.Config.RGB_565);
        // Maps view pixels to render pixels: with a 1080-pixel-wide display scaleX is 480 / 1080,
        // about 0.444, so a touch at x 540 becomes 240; the height behind scaleY leaves out the
        // status bar.
        float scaleX = ((float) renderWidth) / ((float) getWindowManager().getDefaultDisplay().getWidth());
        float scaleY = ((float) renderHeight) / ((float) (getWindowManager().getDefaultDisplay().getHeight() - statusBarHeight));
        this.renderView = new RenderView(this, frameBuffer);
        this.graphics = new AndroidGraphics(getAssets(), frameBuffer);
        this.fileIO = new AndroidFileIO(this);
        this.audio = new AndroidAudio(this);
        // Input hangs on the render view, so touches are registered on the surface that shows the
        // game.
        this.input = new AndroidInput(this, this.renderView, scaleX, scaleY);
        // Every service above is set before the subclass creates the first screen, so it can reach
        // them through the getters.
        this.screen = createGameView();
        ConsentRequestParameters consentParams = new ConsentRequestParameters.Builder().build();
        consentInfo = UserMessagingPlatform.getConsentInformation(this);
        // The consent update runs asynchronously; its success callback shows the consent form only
        // when the library requires it, then calls initAds if ads may now be requested, logging
        // any error from the form or from initialisation.
        consentInfo.requestConsentInfoUpdate(this, consentParams, () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, loadAndShowError -> {
            if (loadAndShowError != null) {
                Log.w(tag,
                        String.format("%s: %s", loadAndShowError.getErrorCode(), loadAndShowError.getMessage()));
            }

            // Consent has been gathered.
            if (consentInfo.canRequestAds()) {
                try {
                    initAds();
                } catch (Exception e) {
                    Log.e(tag, "Error initializing Mobile Ads SDK: " + e.getMessage());
                }
            }
        }), requestConsentError -> {
            // Consent gathering failed.
            Log.w(tag,
                    String.format("%s: %s",
                            requestConsentError.getErrorCode(),
                            requestConsentError.getMessage()));
        });

        // Consent stored from an earlier run can allow ads at once, before the update completes;
        // initAds' guard keeps the later callback from repeating the work.
        if (consentInfo.canRequestAds()) {
            initAds();
        } else {
            // Without consent the game is shown with no banners, until initAds lays them out.
            setContentView(this.renderView);
        }
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Acquired in onResume and released in onPause, keeping the screen on while the game is in
        // front.
        this.wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "BibleCrossword:wake");
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The top banner is hidden whenever the options menu is prepared or created, and returned
        // in onOptionsMenuClosed.
        hideTopAd();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        hideTopAd();
        return true;
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
        // Only a banner that is disabled, as hideTopAd leaves it, is restored; one that is merely
        // invisible while enabled is left alone.
        if (this.topAd != null && !this.topAd.isEnabled()) {
            showTopAd();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Acquired here and released in onPause, one pair per resume; the screen resumes before
        // the render thread starts, so the first update runs on a resumed screen.
        this.wakeLock.acquire();
        this.screen.onResume();
        this.renderView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The render thread is joined before the screen pauses, so no update or render runs on a
        // paused screen. Dispose happens only when the activity is finishing.
        this.wakeLock.release();
        this.renderView.pause();
        this.screen.onPause();
        if (isFinishing()) {
            this.screen.onDispose();
        }
    }

    @Override
    public void onDestroy() {
        // The banners exist only once initAds has run, so each is checked for null before it is
        // destroyed.
        if (this.topAd != null) {
            this.topAd.destroy();
        }
        if (this.bottomAd != null) {
            this.bottomAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * Looks up the platform's status bar height by resource name, returning 0 when that resource
     * is not found.
     */
    public final int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public void hideTopAd() {
        // The banner changes only when it is not already disabled and hidden.
        if (this.topAd != null && (this.topAd.isEnabled() || this.topAd.getVisibility() != View.INVISIBLE)) {
            this.topAd.setEnabled(false);
            this.topAd.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * getAndSet returns the previous flag and sets it in one step, so only the first call goes on
     * and later ones return at once. setContentView at the end needs the UI thread.
     */
    public final void initAds() {
        if (adsInitialized.getAndSet(true)) {
            return;
        }
        MobileAds.initialize(this);

        // Bottom-aligned layout parameters, given to both banners.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        this.adLayout = new RelativeLayout(this);
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, adExtras)
                .build();
        // Loading is asynchronous. The callbacks store the ad with the full-screen callback, which
        // clears it once it is dismissed or fails to show, or clear it on failure.
        this.interstitialLoadCallback = new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        super.onAdLoaded(ad);
                        setInterstitialAd(GameActivity.this,ad).setFullScreenContentCallback(fullScreenCallback);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        setInterstitialAd(GameActivity.this,null);
                    }
                };
        this.fullScreenCallback = new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    setInterstitialAd(GameActivity.this,null);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    setInterstitialAd(GameActivity.this,null);
                }

                @Override
                public void onAdImpression() {
                }

                @Override
                public void onAdShowedFullScreenContent() {
                }
            };
        // The first interstitial is requested here; after one is shown or fails, the callbacks
        // clear the slot and showInterstitial asks for the next.
        InterstitialAd.load(this,"YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest, interstitialLoadCallback);
        this.topAd = new AdView(this);
        this.topAd.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        this.bottomAd = new AdView(this);
        this.bottomAd.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");

        this.bottomAd.setAdSize(AdSize.BANNER);
        this.bottomAd.refreshDrawableState();
        this.bottomAd.setVisibility(View.VISIBLE);
        this.bottomAd.setLayoutParams(layoutParams);
        this.topAd.setAdSize(AdSize.BANNER);
        this.topAd.refreshDrawableState();
        this.topAd.setVisibility(View.VISIBLE);
        this.topAd.setLayoutParams(layoutParams);
        // Both banners load with the same request built above.
        this.topAd.loadAd(adRequest);
        this.bottomAd.loadAd(adRequest);
        // The content view with the banner. It replaces the render view alone, which onCreate
        // sets when consent is not there yet.
        RelativeLayout contentLayout = new RelativeLayout(this);
        // A generated id lets the render view be placed above the banner through a layout rule.
        this.topAd.setId(View.generateViewId());
        contentLayout.addView(this.topAd);
        RelativeLayout.LayoutParams rvParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rvParams.addRule(RelativeLayout.ABOVE, this.topAd.getId());
        // A view can have only one parent, so the render view is detached from the content set by
        // onCreate before it is added here.
        if (this.renderView.getParent() != null) {
            ((ViewGroup) this.renderView.getParent()).removeView(this.renderView);
        }
        contentLayout.addView(this.renderView, rvParams);
        setContentView(contentLayout);
    }

    public void openStorePage() {
        Uri uri = Uri.parse(Urls.PLAY_STORE_URL);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // When no app can open the link the exception is swallowed and the call does nothing.
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
        }
    }

    public void openDeveloperPage() {
        Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
        }
    }

    public void selectTheme() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing value counts as the default; any stored value other than the default key
        // selects the plain theme.
        String selectedFont = sharedPreferences.getString("SELECTED_FONT", "FONT_APP_DEFAULT");
        if (selectedFont.equals("FONT_APP_DEFAULT")) {
            this.themeId = R.style.AppTheme;
        } else {
            this.themeId = R.style.PlainTheme;
        }

    }

    public void showTopAd() {
        // The banner changes only when it is not already enabled and visible.
        if (this.topAd != null && (!this.topAd.isEnabled() || this.topAd.getVisibility() != View.VISIBLE)) {
            this.topAd.setEnabled(true);
            this.topAd.setVisibility(View.VISIBLE);
        }
    }
}
