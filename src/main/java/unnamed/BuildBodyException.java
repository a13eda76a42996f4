package unnamed;

import java.io.IOException;

/**
 * Extends IOException, so a body that cannot be built fails the call like any I/O error.
 */
public class BuildBodyException extends IOException {

    public BuildBodyException(String detailMessage) {
        super(detailMessage);
    }
}
