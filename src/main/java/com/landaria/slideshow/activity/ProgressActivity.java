/*
 * Drives the video export. It registers for the finish and failure broadcasts and maps both
 * services' percent callbacks onto one bar. It then clears the shared cancel flags and the app
 * state before starting the frame renderer and the encoder. Rendering fills 0–25% of the bar and
 * encoding fills 25–100%. On finish it returns the path and draft id to the caller and swaps in a
 * player; on any other heard action it closes. The listeners are cleared in onDestroy so the
 * services stop reaching this activity's views.
 */
package com.landaria.slideshow.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.landaria.slideshow.MyApplication;
import com.landaria.slideshow.fragment.BaseNavigationFragment;
import com.landaria.slideshow.fragment.VideoPlayerFragment;
import com.landaria.slideshow.service.CreateVideoService;
import com.landaria.slideshow.service.ImageCreatorService;
import com.landaria.slideshow.util.PreferenceUtils;
import com.landaria.slideshow.videomaker.videoeditor.R;

import app.core.ThemeManager;

/**
 * The export screen: renders the frames again at the chosen size (ImageCreatorService, first
 * quarter of the bar), then encodes them (CreateVideoService, the rest). A made video sets
 * RESULT_OK with its path as "File_path" and shows in VideoPlayerFragment; Cancel or Back stops the export.
 */
public class ProgressActivity extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView progressText;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter holds only two actions, so anything other than the finish action is the
            // failure, which falls through to finish().
            if ("ISlideshowMakerFinish_create".equals(intent.getAction())) {
                String path = intent.getStringExtra("File_path");
                // The draft id comes from the starting intent (0 when absent) and goes back to the
                // caller with the path.
                int draftId = getIntent().getIntExtra("key_draft_id", 0);
                ProgressActivity.this.setResult(RESULT_OK, new Intent().putExtra("File_path", path).putExtra("key_draft_id", draftId));
                getSupportFragmentManager().beginTransaction().replace(R.id.main_container,
                        VideoPlayerFragment.newInstance(path, VideoPlayerFragment.PLAY_TYPE_HOME, draftId)).commitAllowingStateLoss();
                return;
            }
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress);
        progressBar = findViewById(R.id.progress_bar);
        progressText = findViewById(R.id.tv_progress);
        Glide.with(this).load(getIntent().getStringExtra("key_preview_image_path")).into((ImageView) findViewById(R.id.iv_preview));
        findViewById(R.id.btn_cancel).setOnClickListener(v -> cancel());

        IntentFilter filter = new IntentFilter("ISlideshowMakerFinish_create");
        filter.addAction("ISlideshowMakeraction_faild_create_video");
        // Registered before the early return, so a recreated activity still hears the services'
        // result.
        registerReceiver(receiver, filter);
        // On a recreation the running export is left as it is: neither the services nor the
        // progress listeners are set up again.
        if (savedInstanceState != null) return;

        MyApplication app = MyApplication.getInstance();
        // The render percent is squeezed into 0..25, e.g. 60 shows as 15.
        app.setRenderListener(percent -> showProgress(percent / 4));
        // The encode percent is mapped into 25..100, e.g. 60 gives 25 + 45 = 70.
        app.setProgressListener(percent -> showProgress(25 + percent * 3 / 4));
        // Both cancel flags, the app state and the renderer's finished flag are cleared before the
        // services start, so state from an earlier export does not carry into this one.
        MyApplication.isCancelled = false;
        PreferenceUtils.setCancelled(this, false);
        app.reset();
        ImageCreatorService.finished = false;
        startService(new Intent(this, ImageCreatorService.class).putExtra(ImageCreatorService.EXTRA_SELECTED_THEME,
                ThemeManager.getInstance(this).getCurrentThemeName(this)));
        // The encoder is started right away alongside the renderer, not after it.
        startService(new Intent(this, CreateVideoService.class));
    }

    private void showProgress(float percent) {
        // Rounds first and then clamps to 0..100, so 101.4 shows as 100 and a negative value as 0.
        int value = Math.max(0, Math.min(100, Math.round(percent)));
        progressBar.setProgress(value);
        progressText.setText(value + "%");
    }

    private void cancel() {
        // Sets the in-process flag and also broadcasts the cancel action, so code that checks the
        // flag and receivers of the action both hear it.
        MyApplication.isCancelled = true;
        sendBroadcast(new Intent("ISlideshowMakeraction_cancel_create_video"));
        finish();
    }

    @Override
    public void onBackPressed() {
        // Once the made video shows, Back goes to the player (its exit overlay) instead of cancelling.
        Fragment top = getSupportFragmentManager().findFragmentById(R.id.main_container);
        if (top instanceof BaseNavigationFragment) ((BaseNavigationFragment) top).popBackSafely();
        else cancel();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver in onCreate, which runs for every instance, including
        // recreated ones.
        unregisterReceiver(receiver);
        MyApplication.getInstance().setRenderListener(null);
        MyApplication.getInstance().setProgressListener(null);
        super.onDestroy();
    }
}
