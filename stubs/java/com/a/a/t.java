/*
 * Stand-in for the app's obfuscated image loader com.a.a.t, called as
 * t.a(context).a(url).a(imageView). It hands the work on to Picasso 2.5.2.
 */
package com.a.a;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class t {
    private final Picasso picasso;

    private t(Picasso picasso) {
        this.picasso = picasso;
    }

    public static t a(Context context) {
        return new t(Picasso.with(context));
    }

    public Request a(String url) {
        return new Request(picasso.load(url));
    }

    /** One image request: a(imageView) loads it into that view. */
    public static class Request {
        private final RequestCreator creator;

        Request(RequestCreator creator) {
            this.creator = creator;
        }

        public void a(ImageView imageView) {
            creator.into(imageView);
        }
    }
}
