/*
 * Hosts EditImageFragment in one container, adding it only on a fresh start with the path and type
 * from the intent. Back goes first to the editor's handleBack when the editor is on top. Otherwise
 * it pops a page pushed over the editor, and only with an empty back stack falls to the default
 * finish.
 */
package com.landaria.slideshow.libeditimage;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.landaria.slideshow.videomaker.videoeditor.R;

/**
 * Hosts the photo editor. Extras: "com.libedit.edit.PHOTO_TYPE" (1: save as a new photo and show it,
 * 2: return the saved path) and "com.libedit.edit.KEY_PHOTO_PATH" (the picture to edit).
 */
public class ImageEditActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_edit);
        if (savedInstanceState == null) {
            String path = getIntent().getStringExtra("com.libedit.edit.KEY_PHOTO_PATH");
            // A missing type falls back to 1.
            int type = getIntent().getIntExtra("com.libedit.edit.PHOTO_TYPE", 1);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container_edit_photo, EditImageFragment.newInstance(path, type))
                    .commit();
        }
    }

    /** The editor decides what back does; pages over it (rotate, text input, preview) are popped. */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment top = fm.findFragmentById(R.id.container_edit_photo);
        if (top instanceof EditImageFragment) {
            ((EditImageFragment) top).handleBack();
        } else if (fm.getBackStackEntryCount() > 0) {
            // A page over the editor is removed here without reaching the editor's own back
            // handling.
            fm.popBackStack();
        } else {
            super.onBackPressed();
        }
    }
}
