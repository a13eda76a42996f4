package unnamed;

/**
 * Stand-in for AppLovin's setting keys: the test mode ones the code reads and writes.
 */
public class SettingKeys {

    public static class SettingKey<T> {
        public final String name;

        public SettingKey(String name) {
            this.name = name;
        }
    }

    public static final SettingKey<Boolean> TEST_MODE_ENABLED = new SettingKey<>("test_mode_enabled");
    public static final SettingKey<String> TEST_MODE_IDFA = new SettingKey<>("test_mode_idfa");
}
