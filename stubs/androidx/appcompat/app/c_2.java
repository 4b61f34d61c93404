/*
 * Stand-in: AppCompat's AlertDialog and its Builder under the names that an obfuscated build gave them.
 * The builder hands on to android.app.AlertDialog.Builder, as AppCompat's own dialog needs AppCompat's resources.
 */
package androidx.appcompat.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class c_2 {

    public static class a_2 {
        private final AlertDialog.Builder builder;

        public a_2(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public void a(int messageId) {
            builder.setMessage(messageId);
        }

        public void a(CharSequence message) {
            builder.setMessage(message);
        }

        public void b(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
        }

        public void a(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
        }

        public AlertDialog a() {
            return builder.create();
        }
    }
}
