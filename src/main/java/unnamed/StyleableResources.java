/*
 * Index constants and the CircleImageView attribute array used to read styled attributes; each
 * index is its attribute's position in the array, so both must change together.
 */
package unnamed;

import com.jaldara.R;

public final class StyleableResources {

    public static final class Styleable {

        public static final int CircleImageView_civ_border_width = 0;
        public static final int CircleImageView_civ_border_color = 1;
        public static final int CircleImageView_civ_border_overlay = 2;
        public static final int CircleImageView_civ_fill_color = 3;
        public static final int[] CircleImageView = {
                R.attr.civ_border_width, R.attr.civ_border_color, R.attr.civ_border_overlay, R.attr.civ_fill_color
        };
    }

}
