/*
 * Holds an on/off flag and a string map for subclasses, with value equality over both. Two configs
 * are equal only when they are the same concrete class with equal flags and with equal maps or
 * both maps null.
 */
package unnamed;

import java.util.Map;

public abstract class BaseConfig {

    protected boolean enabled;
    protected Map<String, String> params;

    public boolean isEnabled() {
        return enabled;
    }

    public Map<String, String> getParams() {
        return params;
    }

    @Override
    public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
            return false;
        }

        BaseConfig that = (BaseConfig) o;

        if (enabled != that.isEnabled()) {
            return false;
        }
        return params != null ? params.equals(that.getParams()) : that.getParams() == null;
    }

    @Override
    public int hashCode() {
        // Seeds the hash with 1 or 0 for the flag, then mixes in the map hash with the usual 31
        // multiplier; e.g. enabled with null params gives 31 * 1 + 0 = 31.
        int result = enabled ? 1 : 0;
        result = 31 * result + (params != null ? params.hashCode() : 0);
        return result;
    }
}
