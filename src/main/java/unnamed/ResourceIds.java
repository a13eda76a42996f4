/*
 * Exposes the library's tablet boolean resource id as a static field.
 */
package unnamed;

import com.sylatec.library.R;

public final class ResourceIds {

    public static final class BoolIds {
        public static int o_isTablet = R.bool.o_isTablet;
    }
}
