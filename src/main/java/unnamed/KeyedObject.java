package unnamed;

/**
 * Supplies a String key.
 */
public interface KeyedObject<T> {
  /**
   * The only member; each implementer decides how its key is formed.
   */
  String getKey();
}
