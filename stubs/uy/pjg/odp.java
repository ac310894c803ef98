// Stand-in for an outside library that MainActivity starts at the end of onCreate. Its code is not
// part of this project and no registry serves it; this only notes that the start call ran.
package uy.pjg;

import android.app.Activity;
import android.util.Log;

public class odp {
    public static void tfjzs(Activity activity) {
        Log.i("odp", "started by " + activity.getClass().getName());
    }
}
