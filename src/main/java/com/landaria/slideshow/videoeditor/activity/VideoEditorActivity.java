/*
 * Chooses the picker for a video tool: onCreate reads the ToolType extra and adds to
 * main_container a SelectVideoFragment set up with the matching selection mode and tool type.
 */
package com.landaria.slideshow.videoeditor.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.landaria.slideshow.videomaker.videoeditor.R;

import app.core.SelectVideoFragment;

/**
 * Hosts the video tools: opens the video picker for the tool named by the "extra_tool_type" extra.
 * Tool screens go into main_container, the export screen into main_container_all on top of it.
 */
public class VideoEditorActivity extends AppCompatActivity {

    public enum ToolType {
        TRIM,
        SPEED,
        MERGE
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_editor);
        ToolType toolType = (ToolType) getIntent().getSerializableExtra("extra_tool_type");
        // Without a tool the activity closes at once; the return keeps the picker code from
        // running.
        if (toolType == null) {
            finish();
            return;
        }
        // On recreation the fragment manager restores the picker itself, so adding it again would
        // stack a second one.
        if (savedInstanceState == null) {
            SelectVideoFragment picker;
            switch (toolType) {
                case TRIM:
                    // Trim takes one video, speed uses SELECT_TYPE_TWO, and merge, the default
                    // branch, takes several.
                    picker = SelectVideoFragment.newInstance(SelectVideoFragment.SELECT_TYPE_ONE, SelectVideoFragment.ToolType.TRIM_VIDEO);
                    break;
                case SPEED:
                    picker = SelectVideoFragment.newInstance(SelectVideoFragment.SELECT_TYPE_TWO, SelectVideoFragment.ToolType.SPEED_VIDEO);
                    break;
                default:
                    picker = SelectVideoFragment.newInstance(SelectVideoFragment.SELECT_TYPE_MULTIPLE, SelectVideoFragment.ToolType.MERGE_VIDEO);
                    break;
            }
            // No back-stack entry: the picker's back arrow then finishes the activity.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_container, picker, picker.getClass().getName())
                    .commit();
        }
    }
}
