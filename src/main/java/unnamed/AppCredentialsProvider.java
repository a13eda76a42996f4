package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.sylatec.library.util.Configurations;

import java.util.UUID;

/**
 * The app's identity towards the servers: a client id created once per install and kept, the app
 * id, key and channel from the settings.
 */
public class AppCredentialsProvider {

    public static String clientId;

    public static boolean newUser;

    /**
     * Synchronized so two threads cannot create and store different ids. A new id is 32 hex
     * characters: a UUID without its dashes.
     */
    public static synchronized String getClientId() {
        if (clientId == null) {
            Context context = AppContext.getContext();
            clientId = PrefUtils.getString(context, "sylatec_credentials", "client_id", null);
            if (TextUtils.isEmpty(clientId)) {
                clientId = UUID.randomUUID().toString().replace("-", "");
                PrefUtils.putString(context, "sylatec_credentials", "client_id", clientId);
                // Set only when no stored id was found, and it stays true for the rest of the
                // process.
                newUser = true;
            }
        }
        return clientId;
    }

    /**
     * True when the client id was created in this run.
     */
    public static boolean isNewUser() {
        // Called first because newUser is set only inside getClientId().
        getClientId();
        return newUser;
    }

    /**
     * The client id when it was created in this run, else null.
     */
    public static String getNewClientId() {
        return isNewUser() ? getClientId() : null;
    }

    public static String getAppId() {
        return Configurations.get("PRODUCT_APP_ID");
    }

    public static String getAppKey() {
        return Configurations.get("APP_KEY");
    }

    public static String getChannelId() {
        return Configurations.get("CHANNEL_ID");
    }

    /**
     * The ids of the cloud configurations the app asks for (the comma-separated CONFIG_IDS
     * setting), null when it names none.
     */
    public static String[] getConfigIds() {
        String ids = Configurations.get("CONFIG_IDS");
        // Example: "a,b" gives ["a", "b"]. Spaces are kept, so "a, b" gives "a" and " b".
        return TextUtils.isEmpty(ids) ? null : ids.split(",");
    }

    /**
     * What a request is signed with: the client id and the app key.
     */
    public static String getCredentials() {
        // Example: id "abc" and key "k" give "abc:k". A null key gives "abc:null".
        return getClientId() + ":" + getAppKey();
    }
}
