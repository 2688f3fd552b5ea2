/* Stand-in for the kit starter (Fabric.with) as the app calls it: it only logs each kit. */
package unnamed;

import android.content.Context;
import android.util.Log;

public class Fabric {
    public static void with(Context context, Object kit) {
        Log.i("Fabric", "started " + kit.getClass().getSimpleName() + " for " + context.getPackageName());
    }
}
