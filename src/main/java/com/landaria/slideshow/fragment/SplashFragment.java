/*
 * Holds the splash screen for a zoom animation while ads load, then replaces itself with the main
 * menu. Three native ads are requested as soon as the views are set up and handed to AdManager,
 * and the interstitial request starts only when the 2000 ms animation stops. Every ad callback
 * calls showMainIfReady, which switches screens once the interstitial flag and the native counter
 * are both satisfied, then shows the interstitial if it loaded.
 */
package com.landaria.slideshow.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.landaria.slideshow.videomaker.videoeditor.R;

import app.core.AdManager;
import app.core.DelayedAction;
import app.core.ViewAnimator;

public class SplashFragment extends BaseNavigationFragment {
    private View zoomView;
    /**
     * Set when the interstitial either loads or fails, so a failed interstitial never blocks
     * leaving the splash.
     */
    private boolean adReady = false;
    /**
     * Counts loaded native ads against AD_STATE_READY; with three requested, three successes give
     * 3, and a failure jumps straight to 3.
     */
    private int adLoadState = 0;
    private static final int AD_STATE_READY = 3;
    private static final long DELAY_MILLIS = 2000;
    private InterstitialAd interstitialAd;
    private boolean adRequested = false;

    private void onNativeAdLoaded(@NonNull UnifiedNativeAd nativeAd) {
        AdManager.getInstance().addNativeAd(nativeAd);
        adLoadState++;
        showMainIfReady();
    }

    public static SplashFragment newInstance() {

        Bundle args = new Bundle();

        SplashFragment fragment = new SplashFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setupViews() {
        ViewAnimator
                .animate(zoomView = findView(R.id.view_zoom))
                .withDefaults()
                .setDuration(DELAY_MILLIS)
                .setOnStartListener(new DelayedAction.OnStartListener() {
                    @Override
                    public void onStart() {
                    }
                })
                .setOnStopListener(new DelayedAction.OnStopListener() {
                    @Override
                    public void onStop() {
                        // Requesting the interstitial only here makes the animation a minimum
                        // splash time: even a fast ad load cannot switch screens before 2000 ms.
                        adRequested = true;
                        interstitialAd = new InterstitialAd(requireContext());
                        interstitialAd.setAdUnitId(getString(R.string.admob_full_id));
                        interstitialAd.loadAd(new AdRequest.Builder().build());
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                adReady = true;
                                showMainIfReady();
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError adError) {
                                super.onAdFailedToLoad(adError);
                                adReady = true;
                                showMainIfReady();
                            }
                        });
                    }
                })
                .start();

        loadNativeAd();
    }

    private void loadNativeAd() {
        new AdLoader.Builder(requireContext(), getString(R.string.admob_native_id))
                .forUnifiedNativeAd(nativeAd -> onNativeAdLoaded(nativeAd)).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                // Setting the counter to the threshold means native ads that never arrived are not
                // waited for; for example, state 1 after one load becomes 3 on a failure.
                adLoadState = AD_STATE_READY;
                showMainIfReady();
            }
        }).build().loadAds(new AdRequest.Builder().build(),
                3);
    }

    // Moves on to the main menu once the interstitial and the native ads are done loading
    private void showMainIfReady() {
        // isAdded guards against callbacks that arrive after the fragment left its activity.
        // Example: natives reach 3 while the interstitial is still loading, so nothing happens
        // until onAdLoaded sets adReady and calls this again.
        if (isAdded() && adReady && adLoadState >= AD_STATE_READY) {
            // commitAllowingStateLoss lets the switch go through even when an ad callback arrives
            // after the activity saved its state.
            requireActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .replace(R.id.main_container, MainMenuFragment.newInstance())
                    .commitAllowingStateLoss();
            // The menu is shown either way; the interstitial appears on top only if it loaded and
            // isPaused is false.
            if (interstitialAd != null && interstitialAd.isLoaded()
                    && !isPaused) {
                interstitialAd.show();
            }
        }
    }

    /**
     * Empty, so this navigation hook does nothing on the splash screen.
     */
    @Override
    public void popBackSafely() {

    }

    @Override
    @Nullable
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.activity_splash, container, false);
    }
}
