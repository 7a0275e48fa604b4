// Local stand-in for the crash-report SDK (not the original library): registers nothing, reports nothing.
package com.pgyersdk.crash;

import android.content.Context;

public class PgyCrashManager {
    public static void register(Context context) { }
}
