/*
 * Shows a three-button dialog asking the user to review the app. The positive button opens the
 * store details page for this app's own package. The neutral button resets the stored
 * review-request counter in AppPrefs. The negative button only closes the dialog and leaves the
 * counter as it was.
 */
package net.oblelio.piyokiller.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import net.oblelio.piyokiller.R;

/**
 * レビュー依頼用のユーティリティです.
 */
public class ReviewDialog {

    public static void showReviewDialog(final Activity activity) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

        alertDialog.setTitle(activity.getString(R.string.dialog_please_review_title));
        alertDialog.setMessage(activity.getString(R.string.dialog_please_review_message));

        alertDialog.setPositiveButton(activity.getString(R.string.dialog_please_review_positive_button_text), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The id parameter is the calling activity's own package name.
                Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                // When no app handles the store URI, the exception is logged and the dialog still
                // closes.
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        alertDialog.setNeutralButton(activity.getString(R.string.dialog_please_review_neutral_button_text), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // リクエスト回数をリセットする
                AppPrefs.setRecommendCount(activity, 0);
                dialog.dismiss();
            }
        });
        alertDialog.setNegativeButton(activity.getString(R.string.dialog_please_review_negative_button_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Back presses and outside taps cannot close it, so one of the three buttons must be
        // chosen.
        alertDialog.setCancelable(false);
        alertDialog.create().show();
    }

}
