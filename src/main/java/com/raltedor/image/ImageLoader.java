/*
 * Wraps Glide behind one shared loader that hands out a Request per image. A Request starts from
 * the defaults that ImageLoaderConfig.init stored in the static fields and collects the view and
 * any overrides through chained calls. Only show() builds the Glide options and starts the load.
 */
package com.raltedor.image;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Image loader over Glide: {@code ImageLoader.getInstance().load(urlOrResId).into(imageView).placeholder(placeholder).error(error).show()}
 * shows the image (a url or a drawable resource) in the view. Placeholder and error image default
 * to those given to {@link ImageLoaderConfig#init}.
 */
public class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();

    /**
     * Package-private so that ImageLoaderConfig can write them; 0 means no default image.
     */
    static int defaultPlaceholder;
    static int defaultError;

    private ImageLoader() {
    }

    /** The loader. */
    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    /** A request for the image at this url (or local path). */
    public Request load(String url) {
        return new Request(url);
    }

    /** A request for this drawable resource. */
    public Request load(int resId) {
        // The int is boxed to an Integer model, which Glide loads as a drawable resource.
        return new Request(resId);
    }

    /** One image to show: set the view, optionally the placeholder and error images, then show. */
    public static class Request {

        private final Object model;
        private ImageView view;
        /**
         * The defaults are copied when the Request is made, so a later init does not reach
         * requests that already exist.
         */
        private int placeholder = defaultPlaceholder;
        private int error = defaultError;

        Request(Object model) {
            this.model = model;
        }

        /** The view that shows the image. */
        public Request into(ImageView view) {
            this.view = view;
            return this;
        }

        /** Drawable shown while loading. */
        public Request placeholder(int placeholderRes) {
            this.placeholder = placeholderRes;
            return this;
        }

        /** Drawable shown when loading fails. */
        public Request error(int errorRes) {
            this.error = errorRes;
            return this;
        }

        /** Starts loading into the view. */
        public void show() {
            RequestOptions options = new RequestOptions();
            // 0 is not a valid resource id, so a value of 0 leaves Glide's placeholder unset; the
            // error image below follows the same rule.
            if (placeholder != 0) {
                options = options.placeholder(placeholder);
            }
            if (error != 0) {
                options = options.error(error);
            }
            // Glide.with(view) ties the load to the lifecycle of the view's host; into must have
            // been called before show.
            Glide.with(view).load(model).apply(options).into(view);
        }
    }
}
