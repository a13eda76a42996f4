/*
 * Gives the DISPLAY-category default locale on API levels above N, and the plain default locale
 * otherwise.
 */
package unnamed;

import android.os.Build;

import java.util.Locale;

public class LocaleUtils
{
	public static Locale currentLocale()
	{
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
			return Locale.getDefault(Locale.Category.DISPLAY);
		} else {
			return Locale.getDefault();
		}
	}
}
