package org;

import unnamed.FileUriUtils;

/**
 * Adds nothing to FileUriUtils; it only exposes it under this class name.
 */
public class DownloadShareProvider extends FileUriUtils {
}
