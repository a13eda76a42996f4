package unnamed;

/**
 * Replacement for Glide's Resource (Glide is served only as an .aar): a loaded value with its size.
 */
public interface Resource<T> {
    T get();

    int getSize();

    void recycle();
}
