/*
 * Builds a rating prompt from a layout the caller supplies, and wires each control to close it.
 * Every path cancels the dialog and then, if a callback was given, calls onDialogClosed. Paths
 * differ in how they write RatePreferences, through setShowDialog(false) or recordDismissal, and
 * in whether they open the store page through StoreLauncher. Star taps fill every star up to the
 * tapped one and act after a delay, so the fill shows first. Stars one to three only close the
 * dialog, while stars four and five also open the store. The caller must show the returned Dialog.
 */
package app.core;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AlertDialog;

import com.landaria.slideshow.videomaker.videoeditor.R;

final class RatingDialog {

  private RatingDialog() {
  }

  /**
   * The layout must contain every id looked up below: title, both buttons, five stars,
   * tv_feedback, rateus_later and rateus_never. A missing id makes findViewById return null, and
   * setting its listener then throws.
   */
  @SuppressLint("SetTextI18n")
  static Dialog createDialog(Context context, @LayoutRes int layoutId, RateDialogCallback onRatingListener) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    View dialogView = View.inflate(context, layoutId, null);
    builder.setView(dialogView);
    // The dialog is created before any listener is wired so each listener can capture it and
    // cancel it.
    Dialog dialog = builder.create();

    ((TextView) dialogView.findViewById(R.id.txt_title))
        .setText(context.getString(R.string.enjoy_our_app) + " " + context.getString(R.string.support) + " " + context.getString(R.string.us_more));

    // Closes, notifies, then opens the store page without writing RatePreferences at all.
    dialogView.findViewById(R.id.btn_get_premium).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.cancel();
        if (onRatingListener != null) {
          onRatingListener.onDialogClosed();
        }
        StoreLauncher.openAppPage(context);
      }
    });

    dialogView.findViewById(R.id.btn_feedback).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Unlike the star paths, this records through recordDismissal rather than setShowDialog.
        RatePreferences.recordDismissal(context);
        dialog.cancel();
        if (onRatingListener != null) {
          onRatingListener.onDialogClosed();
        }
      }
    });

    ImageView star1 = dialogView.findViewById(R.id.star1);
    ImageView star2 = dialogView.findViewById(R.id.star2);
    ImageView star3 = dialogView.findViewById(R.id.star3);
    ImageView star4 = dialogView.findViewById(R.id.star4);
    ImageView star5 = dialogView.findViewById(R.id.star5);

    // Each star handler marks stars 1 to n pressed; for example, tapping star3 fills stars 1, 2
    // and 3. The 300 ms post lets that fill render before the dialog closes.
    star1.setOnClickListener(v -> {
      star1.setImageResource(R.drawable.ic_star_press);
      // A Handler built without a looper binds to the current thread's looper, which for a click
      // is the main thread, so the delayed close runs on the UI thread.
      new Handler().postDelayed(() -> {

        dialog.cancel();
        RatePreferences.setShowDialog(context, false);

        if (onRatingListener != null) {
          onRatingListener.onDialogClosed();
        }
      }, 300);
    });

    star2.setOnClickListener(v -> {
      star1.setImageResource(R.drawable.ic_star_press);
      star2.setImageResource(R.drawable.ic_star_press);
      new Handler().postDelayed(() -> {

        dialog.cancel();
        RatePreferences.setShowDialog(context, false);

        if (onRatingListener != null) {
          onRatingListener.onDialogClosed();
        }
      }, 300);
    });

    star3.setOnClickListener(v -> {
      star1.setImageResource(R.drawable.ic_star_press);
      star2.setImageResource(R.drawable.ic_star_press);
      star3.setImageResource(R.drawable.ic_star_press);
      new Handler().postDelayed(() -> {

        dialog.cancel();
        RatePreferences.setShowDialog(context, false);

        if (onRatingListener != null) {
          onRatingListener.onDialogClosed();
        }
      }, 300);
    });

    star4.setOnClickListener(v -> {
      star1.setImageResource(R.drawable.ic_star_press);
      star2.setImageResource(R.drawable.ic_star_press);
      star3.setImageResource(R.drawable.ic_star_press);
      star4.setImageResource(R.drawable.ic_star_press);
      // High ratings wait 500 ms instead of 300, and they also open the store page before
      // notifying the callback.
      new Handler().postDelayed(() -> {
        dialog.cancel();
        RatePreferences.setShowDialog(context, false);

        StoreLauncher.openAppPage(context);

        if (onRatingListener != null) {
          onRatingListener.onDialogClosed();
        }
      }, 500);
    });

    star5.setOnClickListener(v -> {
      star1.setImageResource(R.drawable.ic_star_press);
      star2.setImageResource(R.drawable.ic_star_press);
      star3.setImageResource(R.drawable.ic_star_press);
      star4.setImageResource(R.drawable.ic_star_press);
      star5.setImageResource(R.drawable.ic_star_press);
      new Handler().postDelayed(() -> {
        dialog.cancel();
        RatePreferences.setShowDialog(context, false);

        StoreLauncher.openAppPage(context);

        if (onRatingListener != null) {
          onRatingListener.onDialogClosed();
        }
      }, 500);
    });

    // Acts like a top star, clearing the show flag and opening the store, but with no delay.
    dialogView.findViewById(R.id.tv_feedback).setOnClickListener(v -> {

      dialog.cancel();
      RatePreferences.setShowDialog(context, false);

      StoreLauncher.openAppPage(context);

      if (onRatingListener != null) {
        onRatingListener.onDialogClosed();
      }
    });

    // Later and never differ only in the preference call: later sets the flag false, while never
    // records through recordDismissal.
    dialogView.findViewById(R.id.rateus_later).setOnClickListener(v -> {
      RatePreferences.setShowDialog(context, false);

      dialog.cancel();

      if (onRatingListener != null) {
        onRatingListener.onDialogClosed();
      }
    });

    dialogView.findViewById(R.id.rateus_never).setOnClickListener(v -> {
      RatePreferences.recordDismissal(context);
      dialog.cancel();

      if (onRatingListener != null) {
        onRatingListener.onDialogClosed();
      }
    });

    return dialog;
  }
}
