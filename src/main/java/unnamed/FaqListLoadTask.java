package unnamed;

import com.jaldara.WhatsAppFaqActivity;

import java.util.ArrayList;

/**
 * This subclass captures ArrayList<FaqItem> as its type argument.
 */
public class FaqListLoadTask extends GenericType<ArrayList<FaqItem>> {
    final WhatsAppFaqActivity.FaqLoadTask activity;

    public FaqListLoadTask(WhatsAppFaqActivity.FaqLoadTask activity) {
        this.activity = activity;
    }
}
