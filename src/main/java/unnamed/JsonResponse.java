/*
 * Wraps the parsed JSON body of a reply; null until set.
 */
package unnamed;

import org.json.JSONObject;

public class JsonResponse {
    public JSONObject json = null;
}
