package unnamed;

import java.io.Serializable;

public class Attribute {

    /**
     * One changed attribute of a cloud file, as it travels in a broadcast.
     */
    public static class ParcelableAttribute implements Serializable {
        /**
         * Both fields are final, so an instance never changes after it is built.
         */
        public final String key;
        public final String value;

        public ParcelableAttribute(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }
}
