/*
 * Loads one image path from the intent into a full-screen view with Glide and closes on a tap. The
 * view gets the transition name "profile", so a caller that starts this with a shared-element
 * transition animates into it. The tap plays that transition in reverse as the activity finishes.
 */
package com.landaria.slideshow.activity;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;
import com.landaria.slideshow.videomaker.videoeditor.R;

/**
 * Shows one picture (extra "key_photo_path") full screen; its view is the "profile" shared element.
 */
public class PreviewPhotoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_photo);
        ImageView photo = findViewById(R.id.iv_photo);
        // This must match the transition name the launching screen gives its view, or no
        // shared-element animation plays.
        ViewCompat.setTransitionName(photo, "profile");
        Glide.with(photo).load(getIntent().getStringExtra("key_photo_path")).into(photo);
        photo.setOnClickListener(v -> supportFinishAfterTransition());
    }
}
