/*
 * Exposes the library's small push icon resource id through a plain static field.
 */
package unnamed;

import com.sylatec.library.R;

public final class PushResources {
    public static final class Drawables {
        public static int push_small_icon = R.drawable.push_small_icon;
    }
}
