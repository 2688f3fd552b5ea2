/*
 * Subclasses a Gson TypeToken so the generic type ArrayList<FaqItem> stays available at runtime.
 */
package unnamed;

import com.jaldara.WhatsAppFaqActivity;

import java.util.ArrayList;
import com.google.gson.reflect.TypeToken;

public class FaqListLoadTask extends TypeToken<ArrayList<FaqItem>> {
    final WhatsAppFaqActivity.FaqLoadTask task;

    public FaqListLoadTask(WhatsAppFaqActivity.FaqLoadTask task) {
        this.task = task;
    }
}
