/*
 * Home menu: each action button first checks storage permissions, which are read only when
 * MediaUtils.isAboveAndroid10() is true and read plus write otherwise. If they are granted, the
 * action opens the image picker, the studio host or the video editor activity, and then shows an
 * interstitial. If not, the action records its type in pendingRequestType and asks through
 * EasyPermissions with its own request code (101 to 105). When the grant arrives, EasyPermissions
 * calls the matching @AfterPermissionGranted method again, and its check now passes. setupViews
 * must run before any click, because it fills the permissions array. A photo result with code 415
 * is stored as a draft clip and opened in a preview.
 */
package com.landaria.slideshow.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.AdManager;
import app.core.DraftManager;
import app.core.NativeAdLoader;
import app.core.StudioHost;

import com.landaria.slideshow.MyApplication;
import com.landaria.slideshow.model.ClipItem;
import com.landaria.slideshow.util.AppFolders;
import com.landaria.slideshow.util.MediaUtils;
import com.landaria.slideshow.videoeditor.activity.VideoEditorActivity;
import com.landaria.slideshow.videomaker.videoeditor.R;

import java.io.File;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class MainMenuFragment extends BaseNavigationFragment implements
        View.OnClickListener,
        EasyPermissions.PermissionCallbacks,
        EasyPermissions.RationaleCallbacks {

    /**
     * Request types stored in pendingRequestType and used as the settings-dialog request code;
     * CREATE_VIDEO and EDIT_IMAGE are also passed to ImageSelectFragment as its type, and none of
     * them match the 101 to 105 permission codes.
     */
    private static final int CREATE_VIDEO = 0;
    private static final int STUDIO = 1;
    private static final int EDIT_IMAGE = 2;
    private static final int OPEN_SELECT_VIDEO = 3;
    private static final int MERGE_VIDEO = 4;

    /**
     * Set by the trim and speed buttons before openSelectVideo, so the same tool is still known
     * when that method is rerun after a permission grant; null makes startVideoEditor do nothing.
     */
    private VideoEditorActivity.ToolType pendingToolType;

    /**
     * Overwritten by whichever action last failed its permission check; it is read only when
     * building the app-settings dialog.
     */
    private int pendingRequestType = STUDIO;

    /**
     * Null until setupViews assigns it, so the permission checks depend on setupViews having run.
     */
    private String[] permissions;

    /**
     * Clears the global edit-mode flag before the picker opens, then passes -1 and the tool type
     * twice to ImageSelectFragment.
     */
    private void showToolFragment(int toolFragmentType) {
        MyApplication.isEditMode = false;
        ImageSelectFragment imageSelectFragment = ImageSelectFragment.newInstance(-1, toolFragmentType, toolFragmentType);
        addFragmentSafely(imageSelectFragment, R.id.main_container, TRANSITION_FADE);

        AdManager.showInterstitial(AppFolders.adPlacement);
    }

    /**
     * Runs on a click and again through EasyPermissions once request 101 is granted; on the rerun
     * the check passes and the picker opens.
     */
    @AfterPermissionGranted(101)
    private void createVideo() {
        if (MediaUtils.checkPermissionsGranted(requireContext(), permissions)) {
            showToolFragment(CREATE_VIDEO);
        } else {
            pendingRequestType = CREATE_VIDEO;
            EasyPermissions.requestPermissions(this, getString(R.string.msg_need_permission), 101, permissions);
        }
    }

    /**
     * Same pattern as createVideo, with request code 104 and the EDIT_IMAGE picker type.
     */
    @AfterPermissionGranted(104)
    private void editImage() {
        if (MediaUtils.checkPermissionsGranted(requireContext(), permissions)) {
            showToolFragment(EDIT_IMAGE);
        } else {
            pendingRequestType = EDIT_IMAGE;
            EasyPermissions.requestPermissions(this, getString(R.string.msg_need_permission), 104, permissions);
        }
    }

    /**
     * Request code 102; once permissions are granted, the studio host is added in place of the
     * picker.
     */
    @AfterPermissionGranted(102)
    private void loadStudio() {
        if (MediaUtils.checkPermissionsGranted(requireContext(), permissions)) {
            addFragmentSafely(StudioHost.newInstance(), R.id.main_container, TRANSITION_FADE);
            AdManager.showInterstitial(AppFolders.adPlacement);
        } else {
            pendingRequestType = STUDIO;
            EasyPermissions.requestPermissions(this, getString(R.string.msg_need_permission), 102, permissions);
        }
    }

    /**
     * Request code 105; the merge tool is fixed here rather than taken from pendingToolType.
     */
    @AfterPermissionGranted(105)
    private void mergeVideo() {
        if (MediaUtils.checkPermissionsGranted(requireContext(), permissions)) {
            startVideoEditor(VideoEditorActivity.ToolType.MERGE);
        } else {
            pendingRequestType = MERGE_VIDEO;
            EasyPermissions.requestPermissions(this, getString(R.string.msg_need_permission), 105, permissions);
        }
    }

    /**
     * Request code 103 is shared by trim and speed, so pendingToolType decides which tool opens
     * after the grant.
     */
    @AfterPermissionGranted(103)
    private void openSelectVideo() {
        if (MediaUtils.checkPermissionsGranted(requireContext(), permissions)) {
            startVideoEditor(pendingToolType);
        } else {
            pendingRequestType = OPEN_SELECT_VIDEO;
            EasyPermissions.requestPermissions(this, getString(R.string.msg_need_permission), 103, permissions);
        }
    }

    private void loadNativeAd() {
        NativeAdLoader adLoader = new NativeAdLoader.Builder(requireContext())
                .setContainer((FrameLayout) findView(R.id.layout_ads))
                .setLayout(R.layout.layout_native_home)
                .setAdUnitId(getString(R.string.admob_native_id))
                .build();

        // The listener is attached right after load() and only toggles the iv_defalut image: it is
        // hidden when an ad arrives and shown again on failure.
        adLoader.load();
        adLoader.setListener(new NativeAdLoader.Listener() {
            @Override
            public void onAdLoaded() {
                // Ad callbacks can arrive after the fragment is detached, when findView would have
                // no view to search, so both callbacks check isAdded first.
                if (isAdded()) {
                    findView(R.id.iv_defalut).setVisibility(View.GONE);
                }
            }

            @Override
            public void onAdFailed(int errorCode) {
                if (isAdded()) {
                    findView(R.id.iv_defalut).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public static MainMenuFragment newInstance() {
        Bundle args = new Bundle();

        MainMenuFragment fragment = new MainMenuFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setupViews() {
        // Below that check, write access is requested too, so on those versions both entries must
        // be granted before any action proceeds.
        if (MediaUtils.isAboveAndroid10()) {
            permissions = new String[] {Manifest.permission.READ_EXTERNAL_STORAGE};
        } else {
            permissions = new String[] {Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }

        findView(R.id.btn_create).setOnClickListener(this);
        findView(R.id.btn_edit_image).setOnClickListener(this);
        findView(R.id.btn_trim_video).setOnClickListener(this);
        findView(R.id.btn_merge_video).setOnClickListener(this);
        findView(R.id.btn_speed_video).setOnClickListener(this);
        findView(R.id.btn_studio).setOnClickListener(this);
        // This button shows an interstitial directly and skips the permission flow.
        findView(R.id.btn_ad).setOnClickListener(v -> AdManager.showInterstitial(AppFolders.adPlacement));

        loadNativeAd();
    }

    private void startVideoEditor(VideoEditorActivity.ToolType type) {
        // Guards against pendingToolType still being null, which happens if openSelectVideo runs
        // before any tool button set it.
        if (type == null) {
            return;
        }
        // The enum travels as a Serializable extra under "extra_tool_type"; the interstitial is
        // requested right after the activity is started.
        startActivity(new Intent(requireContext(), VideoEditorActivity.class)
                .putExtra("extra_tool_type", type));
        AdManager.showInterstitial(AppFolders.adPlacement);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // An ordinary denial does nothing; only a permanent denial opens the settings dialog,
        // whose request code is the stored type, for example 0 after a denied create-video
        // request.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setRequestCode(pendingRequestType)
                    .build()
                    .show();
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {

    }

    @Override
    public void onRationaleDenied(int requestCode) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 415 with RESULT_OK is handled; the settings-dialog codes 0 to 4 fall through
        // unhandled.
        if (requestCode == 415 && resultCode == Activity.RESULT_OK) {
            String path = data.getStringExtra("key_photo_path");
            String title = data.getStringExtra("key_photo_title");
            // Both extras are needed; if either is missing, nothing is saved and no preview opens.
            if (path != null && title != null) {
                ClipItem clipItem = new ClipItem();
                clipItem.path = path;
                clipItem.title = title;
                clipItem.dateAdded = System.currentTimeMillis();
                // File.length() returns 0 when the path does not exist, so the clip is saved with
                // size 0 in that case.
                clipItem.size = new File(path).length();
                DraftManager.getInstance(requireContext()).addClip(clipItem);

                // The preview is opened with showAdOnBack false, so leaving it shows no
                // interstitial.
                addFragmentSafely(PhotoPreviewFragment.newInstance(clipItem.path, false), R.id.main_container, TRANSITION_FADE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The trim and speed cases set pendingToolType before calling openSelectVideo, because
        // that method reads it on both the direct path and the rerun path.
        switch (v.getId()) {
            case R.id.btn_create:
                createVideo();
                break;
            case R.id.btn_edit_image:
                editImage();
                break;
            case R.id.btn_merge_video:
                mergeVideo();
                break;
            case R.id.btn_speed_video:
                pendingToolType = VideoEditorActivity.ToolType.SPEED;
                openSelectVideo();
                break;
            case R.id.btn_studio:
                loadStudio();
                break;
            case R.id.btn_trim_video:
                pendingToolType = VideoEditorActivity.ToolType.TRIM;
                openSelectVideo();
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_new, container, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the system result to EasyPermissions, which calls the callbacks above and reruns
        // the matching annotated method when all permissions were granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
