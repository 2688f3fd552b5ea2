/*
 * A BubbleDialog with no title bar whose content is the dialog_info layout; setHeader and
 * setContentResource fill its header text and image through the content view inflated in the
 * constructor.
 */
package unnamed;

import android.content.Context;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * An information dialog: a header, an image and the text below it.
 */
public class InfoDialog extends BubbleDialog {

    public InfoDialog(Context context) {
        super(context);
        // Requested before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_info);
    }

    public void setHeader(String header) {
        ((TextView) content.findViewById(R.id.dialog_header)).setText(header);
    }

    public void setContentResource(int resId) {
        ((ImageView) content.findViewById(R.id.dialog_image)).setImageResource(resId);
    }
}
