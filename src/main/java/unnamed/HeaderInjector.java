/*
 * Copies each name and value from BaseHeaders for the context onto the request builder. addHeader
 * appends, so headers already present with that name stay.
 */
package unnamed;

import android.content.Context;

import java.util.Map;

public class HeaderInjector {

    /**
     * 统一添加基础http头部header.
     *
     */
    public static void addHeaders(Context context, okhttp3.Request.Builder builder) {
        for (Map.Entry<String, String> header : BaseHeaders.get(context).entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
    }
}
