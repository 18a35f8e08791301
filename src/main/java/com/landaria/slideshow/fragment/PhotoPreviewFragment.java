/*
 * Shows a saved photo from the path given in arguments, with a native ad, share buttons and a back
 * button. Each share button sends the file as a FileProvider URI to one target app package through
 * a chooser. Tapping the image opens PreviewPhotoActivity, using a shared-element transition where
 * supported. Back pops the fragment back stack and, when showAdOnBack is set, shows an
 * interstitial.
 */
package com.landaria.slideshow.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;

import com.bumptech.glide.Glide;
import com.landaria.slideshow.activity.PreviewPhotoActivity;
import com.landaria.slideshow.util.AppFolders;
import com.landaria.slideshow.videomaker.videoeditor.R;

import java.io.File;

import app.core.AdManager;
import app.core.FileProviderHelper;
import app.core.NativeAdLoader;

public class PhotoPreviewFragment extends BaseNavigationFragment implements View.OnClickListener {

    private ImageView previewImage;
    private String photoPath;
    /**
     * Set only in newInstance and not stored in the arguments Bundle, so a fragment recreated from
     * saved state gets the default false.
     */
    private boolean showAdOnBack = false;

    public static PhotoPreviewFragment newInstance(String path, boolean showAdOnBack) {

        Bundle args = new Bundle();
        args.putString("key_photo_path", path);

        PhotoPreviewFragment fragment = new PhotoPreviewFragment();
        fragment.setArguments(args);
        fragment.showAdOnBack = showAdOnBack;
        return fragment;
    }

    /**
     * Both branches send the same path extra; from Lollipop on, previewImage is also paired under
     * the transition name "profile" for the shared-element animation.
     */
    private void openPreview(View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = new Intent(requireActivity(), PreviewPhotoActivity.class);
            intent.putExtra("key_photo_path", photoPath);
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(requireActivity(), previewImage, "profile");
            startActivity(intent, options.toBundle());
        } else {
            Intent intent = new Intent(requireActivity(), PreviewPhotoActivity.class);
            intent.putExtra("key_photo_path", photoPath);
            startActivity(intent);
        }
    }

    @Override
    public void setupViews() {
        // The path comes only from arguments, so the fragment must be created through newInstance.
        photoPath = getArguments().getString("key_photo_path");

        previewImage = findView(R.id.iv_preview);
        previewImage.setOnClickListener(this::openPreview);
        // Glide takes the path string directly and binds the request to the image view's
        // lifecycle.
        Glide.with(previewImage).load(photoPath).into(previewImage);

        new NativeAdLoader.Builder(requireContext())
                .setContainer((FrameLayout) findView(R.id.layout_ad_native))
                .setLayout(R.layout.layout_ad_native)
                .setAdUnitId(getString(R.string.admob_native_id))
                .build()
                .load();

        findView(R.id.btn_share_fb).setOnClickListener(this);
        findView(R.id.btn_share_youtube).setOnClickListener(this);
        findView(R.id.btn_share_twitter).setOnClickListener(this);
        findView(R.id.btn_share_insta).setOnClickListener(this);
        findView(R.id.btn_whatapps).setOnClickListener(this);
        findView(R.id.iv_back).setOnClickListener(this);
    }

    /**
     * Sends the file as a content URI with a temporary read grant, so the receiving app can open
     * it without storage permission.
     */
    public void shareImage() {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.setType("image/jpg");
        share.putExtra(Intent.EXTRA_STREAM, FileProviderHelper.getUriForFile(getContext(), new File(photoPath)));
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, getString(R.string.share)));
    }

    @Override
    public void onClick(View v) {
        // A click arriving after detach would make requireContext throw, so it is ignored.
        if (!isAdded()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_share_fb:
                shareToApp(requireContext(), "com.facebook.katana");
                break;
            case R.id.btn_share_youtube:
                shareToApp(requireContext(), "com.google.android.youtube");
                break;
            case R.id.btn_share_twitter:
                shareToApp(requireContext(), "com.twitter.android");
                break;
            case R.id.btn_share_insta:
                shareToApp(requireContext(), "com.instagram.android");
                break;
            case R.id.btn_whatapps:
                shareToApp(requireContext(), "com.whatsapp");
                break;
            // Does the same as goBack: it pops first and then shows the interstitial only if
            // showAdOnBack is set.
            case R.id.iv_back:
                requireActivity().getSupportFragmentManager().popBackStack();
                if (showAdOnBack) {
                    AdManager.showInterstitial(AppFolders.adPlacement);
                }
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_save_image, container, false);
    }

    /**
     * setPackage limits the share to the one app named; NEW_TASK is added because the given
     * context may not be an Activity.
     */
    public void shareToApp(Context context, String packageName) {
        Intent intentShare = new Intent(Intent.ACTION_SEND);
        intentShare.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentShare.setPackage(packageName);
        intentShare.setType("image/*");
        intentShare.putExtra(Intent.EXTRA_STREAM, FileProviderHelper.getUriForFile(context, new File(photoPath)));
        context.startActivity(Intent.createChooser(intentShare, getString(R.string.share)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void goBack() {
        requireActivity().getSupportFragmentManager().popBackStack();
        if (showAdOnBack) {
            AdManager.showInterstitial(AppFolders.adPlacement);
        }
    }
}
