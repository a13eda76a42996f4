/*
 * IOException that RequestExecutor throws from checkCanceled once its canceled flag is set.
 */
package unnamed;

import java.io.IOException;

public class CanceledException extends IOException {

}
