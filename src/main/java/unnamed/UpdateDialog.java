/*
 * Builds and shows an AlertDialog for a saved update offer. It uses the shared configuration for
 * the placeholder image and the image loader, so that configuration must already be set, as
 * UpdateChecker.getConfig does.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

/**
 * Offers an update with the server's texts and image; its positive button starts the download.
 */
public class UpdateDialog {

    public final Activity activity;
    public final UpdateInfo info;
    /**
     * Null until show runs; each show replaces it with a new dialog.
     */
    public AlertDialog dialog;

    public UpdateDialog(Activity activity, UpdateInfo info) {
        this.activity = activity;
        this.info = info;
    }

    public void show() {
        UpdateConfig config = NeptuneSdk.getInstance().getConfig();
        ImageView image = new ImageView(activity);
        image.setAdjustViewBounds(true);
        // The placeholder stays visible until the image loader puts the icon from iconUrl into the
        // same view.
        Drawable placeholder = config.getDefaultDialogImage(activity);
        if (placeholder != null) {
            image.setImageDrawable(placeholder);
        }
        config.getImageLoader().loadImage(activity, info.iconUrl, image);
        // Each text falls back when the server's value is empty: dialogTitle falls back to title,
        // dialogContent to description, and the button texts to the app's strings.
        dialog = new AlertDialog.Builder(activity)
                .setTitle(TextUtils.isEmpty(info.dialogTitle) ? info.title : info.dialogTitle)
                .setMessage(TextUtils.isEmpty(info.dialogContent) ? info.description : info.dialogContent)
                .setView(image)
                .setPositiveButton(TextUtils.isEmpty(info.positiveText) ? activity.getString(R.string.update_positive) : info.positiveText,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // Starts the download; the negative button has no listener, so it
                                // only dismisses.
                                UpdateChecker.startUpdate(activity, info);
                            }
                        })
                .setNegativeButton(TextUtils.isEmpty(info.negativeText) ? activity.getString(R.string.update_negative) : info.negativeText, null)
                .create();
        dialog.show();
    }
}
