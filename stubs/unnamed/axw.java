/* Stand-in for the kit starter (Fabric.with) as the app calls it: it only logs each kit. */
package unnamed;

import android.content.Context;
import android.util.Log;

public class axw {
    public static void a(Context context, Object kit) {
        Log.i("axw", "started " + kit.getClass().getSimpleName() + " for " + context.getPackageName());
    }
}
