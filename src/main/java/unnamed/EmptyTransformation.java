/*
 * A transformation that hands back its input resource unchanged and has an empty id.
 */
package unnamed;

public class EmptyTransformation<T> implements ResourceTransformation<T> {

    /**
     * One instance serves every T, since transform only returns the resource it receives.
     */
    private static final ResourceTransformation<?> EMPTY = new EmptyTransformation<>();

    @SuppressWarnings("unchecked")
    public static <T> EmptyTransformation<T> empty() {
        return (EmptyTransformation<T>) EMPTY;
    }

    @Override
    public String getId() {
        return "";
    }

    @Override
    public Resource<T> transform(Resource<T> resource, int outWidth, int outHeight) {
        return resource;
    }

}
