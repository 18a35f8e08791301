/*
 * Tries the store app's market: scheme for this package first and falls back to the store's web
 * page in a browser.
 */
package app.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Opens this app's page in the store app, or in a browser when no store app is there. */
final class StoreLauncher {
    private StoreLauncher() {
    }

    static void openAppPage(Context context) {
        String id = context.getPackageName();
        // startActivity throws ActivityNotFoundException when no installed app handles the market:
        // scheme, which selects the browser path.
        try {
            // NEW_TASK lets this start from a non-Activity context.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + id))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
