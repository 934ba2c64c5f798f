// Stand-in for the support library's ContextCompat (support-v4 r7 on Maven Central predates it):
// only the member this project calls, answered by the platform.
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
