/*
 * Stand-in: androidx.core's ContextCompat under the name that an obfuscated build gave it.
 */
package b.g.e;

import android.content.Context;

import androidx.core.content.ContextCompat;

public class a_2 {

    public static int a(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
