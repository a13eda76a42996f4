/*
 * Holds one notification button's icon, label and the intent it fires.
 */
package unnamed;

import android.app.PendingIntent;

public class NotificationAction {
    public int icon;
    public CharSequence title;
    public PendingIntent intent;
}
