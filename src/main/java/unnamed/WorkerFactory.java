/*
 * Builds each DownloadThread by passing its context, environment, request, client factory and
 * thread info unchanged to the constructor.
 */
package unnamed;

import android.content.Context;

public class WorkerFactory {

    public static DownloadThread create(Context context, DeviceEnvironment environment, DownloadRequest task, ClientFactory client, ThreadInfos.ThreadInfo info) {
        return new DownloadThread(context, environment, task, client, info);
    }
}
