package com.raltedor.image;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Image loader over Glide: {@code b_2.a().a(urlOrResId).a(imageView).b(placeholder).c(error).a()}
 * shows the image (a url or a drawable resource) in the view. Placeholder and error image default
 * to those given to {@link c#a}.
 */
public class b_2 {

    private static final b_2 INSTANCE = new b_2();

    static int defaultPlaceholder;
    static int defaultError;

    private b_2() {
    }

    /** The loader. */
    public static b_2 a() {
        return INSTANCE;
    }

    /** A request for the image at this url (or local path). */
    public Request a(String url) {
        return new Request(url);
    }

    /** A request for this drawable resource. */
    public Request a(int resId) {
        return new Request(resId);
    }

    /** One image to show: set the view, optionally the placeholder and error images, then show. */
    public static class Request {

        private final Object model;
        private ImageView view;
        private int placeholder = defaultPlaceholder;
        private int error = defaultError;

        Request(Object model) {
            this.model = model;
        }

        /** The view that shows the image. */
        public Request a(ImageView view) {
            this.view = view;
            return this;
        }

        /** Drawable shown while loading. */
        public Request b(int placeholderRes) {
            this.placeholder = placeholderRes;
            return this;
        }

        /** Drawable shown when loading fails. */
        public Request c(int errorRes) {
            this.error = errorRes;
            return this;
        }

        /** Starts loading into the view. */
        public void a() {
            RequestOptions options = new RequestOptions();
            if (placeholder != 0) {
                options = options.placeholder(placeholder);
            }
            if (error != 0) {
                options = options.error(error);
            }
            Glide.with(view).load(model).apply(options).into(view);
        }
    }
}
