package org;

import androidx.core.content.FileProvider;

/**
 * Adds nothing to FileProvider; it only exposes it under this class name.
 */
public class DownloadShareProvider extends FileProvider {
}
