package unnamed;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Replacement for AppLovin's alert helper: a dialog with the text and an OK button.
 */
public class AlertUtils {

    public static void showAlert(String title, String message, Context context) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }
}
