package unnamed;

/**
 * An intro slide with its own colour, which the intro shows behind it.
 */
public interface ColoredSlide {
    int getSlideColor();

    void setSlideColor(int color);
}
