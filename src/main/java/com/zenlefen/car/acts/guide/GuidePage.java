/*
 * One guide page: a background drawable or a fragment that takes its place.
 */
package com.zenlefen.car.acts.guide;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

public class GuidePage {
    public Drawable background;
    public Fragment fragment;
}
