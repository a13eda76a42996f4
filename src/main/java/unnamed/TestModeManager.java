package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class reads and provides info about test mode state.
 */
public class TestModeManager
{
    private final SdkContext sdk;

    /**
     * Starts as the empty string until setTestModeIdfa is called with persistNow false.
     */
    private String pendingTestModeIdfa = "";
    private boolean testModeEnabled;

    public TestModeManager(final SdkContext sdk)
    {
        this.sdk = sdk;
        // Read once here, so later writes to the setting, such as enableTestMode, are not
        // reflected until a new instance is created.
        testModeEnabled = sdk.get(SettingKeys.TEST_MODE_ENABLED, false);

        sdk.get(SettingKeys.TEST_MODE_ENABLED);
    }

    /**
     * Updates the test mode IDFA. If persistNow is true, the value is persisted now. Otherwise, it is only kept as the pending IDFA.
     *
     * @param idfa       New IDFA for which test mode will be enabled.
     * @param persistNow Whether the IDFA should be persisted now.
     */
    public void setTestModeIdfa(final String idfa, final boolean persistNow)
    {
        // The persisted and pending values are exclusive paths: persisting does not clear an
        // earlier pending IDFA.
        if ( persistNow )
        {
            sdk.put( SettingKeys.TEST_MODE_IDFA, idfa );
        }
        else
        {
            pendingTestModeIdfa = idfa;
        }
    }

    /**
     * Enables test mode if the config lists this device in "test_mode_idfas" or the debug flag is set. Does nothing once test mode is enabled.
     */
    public void updateTestModeFromConfig(final JSONObject config)
    {
        // Once enabled, later configs never turn test mode off in this instance.
        if ( testModeEnabled )
        {
            return;
        }

        final JSONArray testDevices = JsonUtils.getJsonArray( config, "test_mode_idfas", new JSONArray(), sdk );
        // Enabled when any configured IDFA appears in the config's array, or when the debug flag
        // is set. A missing array counts as empty.
        testModeEnabled = JsonUtils.contains( sdk.getConfig().getTestMode().idfas, testDevices ) || sdk.getConfig().getDebugSettings().flag;
    }

    /**
     * Check if test mode enabled
     *
     * @return {@code true} if test mode enabled otherwise, {@code false}
     */
    public boolean isTestModeEnabled()
    {
        return testModeEnabled;
    }

    /**
     * Return currently pending test mode IDFA.
     *
     * @return Pending idfa.
     */
    public String getPendingTestModeIdfa()
    {
        return pendingTestModeIdfa;
    }

    /**
     * Writes the setting without setting testModeEnabled, so isTestModeEnabled is unchanged until
     * a new manager reads the setting.
     */
    public void enableTestMode()
    {
        sdk.put( SettingKeys.TEST_MODE_ENABLED, true );
    }
}
