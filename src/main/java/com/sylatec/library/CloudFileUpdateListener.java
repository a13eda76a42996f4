/*
 * Public callback for cloud file updates that reuses CloudFileManager's listener contract.
 */
package com.sylatec.library;

import androidx.annotation.Keep;

import unnamed.CloudFileManager;

@Keep
public interface CloudFileUpdateListener extends CloudFileManager.CloudFileListener {

    @Override
    public void onCloudFileUpdated(String key);

}
