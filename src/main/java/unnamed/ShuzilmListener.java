/*
 * Abstract base that implements the imported core Listener interface without adding members.
 */
package unnamed;

import cn.shuzilm.core.Listener;

public abstract class ShuzilmListener implements Listener {
}
