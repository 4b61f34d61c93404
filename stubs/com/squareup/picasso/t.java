/*
 * Stand-in: Picasso under the name that an obfuscated build gave it; hands on to Picasso 2.71828.
 */
package com.squareup.picasso;

public class t {
    private final Picasso picasso;

    private t(Picasso picasso) {
        this.picasso = picasso;
    }

    public static t b() {
        return new t(Picasso.get());
    }

    public x a(String path) {
        return new x(picasso.load(path));
    }
}
