/*
 * Stand-in: Picasso's RequestCreator under the name that an obfuscated build gave it; hands on to Picasso 2.71828.
 */
package com.squareup.picasso;

import android.widget.ImageView;

public class x {
    private final RequestCreator request;

    x(RequestCreator request) {
        this.request = request;
    }

    public void a(int targetWidth, int targetHeight) {
        request.resize(targetWidth, targetHeight);
    }

    public void a(ImageView target) {
        request.into(target);
    }
}
