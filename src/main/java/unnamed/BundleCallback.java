/*
 * Callback interface that delivers an integer result code together with an output Bundle.
 */
package unnamed;

import android.os.Bundle;

public interface BundleCallback {

    void onResult(int resultCode, Bundle outBundle);

}
