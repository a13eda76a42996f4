/*
 * Callback that receives a typed result together with its extras bundle.
 */
package unnamed;

import android.os.Bundle;

public interface ResultListener<T> {
    void onResult(T result, Bundle extra);
}
