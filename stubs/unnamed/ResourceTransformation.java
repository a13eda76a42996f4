package unnamed;

/**
 * Replacement for Glide's Transformation: turns a resource into one of the given size.
 */
public interface ResourceTransformation<T> {
    String getId();

    Resource<T> transform(Resource<T> resource, int outWidth, int outHeight);
}
