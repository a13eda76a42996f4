package unnamed;

/**
 * The fill colour and corner radius of a rounded card.
 */
public class ShapeBuilder {

    public final int color;

    public float cornerRadius;

    public ShapeBuilder(int color) {
        this.color = color;
    }

    /**
     * Returns this so calls can be chained after the constructor.
     */
    public ShapeBuilder setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        return this;
    }
}
