/*
 * A title bar view that inflates its own children into itself, keeps references to the four child
 * views, and offers setters that change them directly; the right-hand text can also come from the
 * XML text attribute at construction.
 */
package com.raltedor.photoselector.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltedor.photoselector.R;

/**
 * The selector screens' title bar: a back image on the left, a title in the middle, and on the
 * right a text button (id rightTv) and an image button (id rightImg, hidden until an image is
 * set). The android:text attribute, if given, is the right button's text. Colours passed in are
 * colour resource ids; sizes are in sp.
 */
public class CommonToolbar extends RelativeLayout {

    private ImageView leftImg;
    private TextView titleTv;
    private TextView rightTv;
    private ImageView rightImg;

    public CommonToolbar(Context context) {
        this(context, null);
    }

    public CommonToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the inflated children become children of this layout and the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.selector_widget_toolbar, this, true);
        leftImg = findViewById(R.id.selector_toolbar_left);
        titleTv = findViewById(R.id.selector_toolbar_title);
        rightTv = findViewById(R.id.rightTv);
        rightImg = findViewById(R.id.rightImg);

        // The attribute array has one entry, so index 0 below is android:text; getText returns
        // null when the attribute was not set, which leaves the layout's own text.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        CharSequence rightText = a.getText(0);
        // The TypedArray must be recycled once read; the value was copied out first.
        a.recycle();
        if (rightText != null) {
            rightTv.setText(rightText);
        }
    }

    public void setTitleContent(int resId) {
        titleTv.setText(resId);
    }

    public void setTitleContent(String title) {
        titleTv.setText(title);
    }

    public void setTitleColor(int colorResId) {
        // The argument is a colour resource id resolved through the context; an ARGB value passed
        // instead would be looked up as a resource id.
        titleTv.setTextColor(ContextCompat.getColor(getContext(), colorResId));
    }

    public void setTitleSize(int sp) {
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void setRightText(int resId) {
        rightTv.setText(resId);
    }

    public void setRightText(String text) {
        rightTv.setText(text);
    }

    public void setRightColor(int colorResId) {
        rightTv.setTextColor(ContextCompat.getColor(getContext(), colorResId));
    }

    public void setRightImageResource(int resId) {
        rightImg.setImageResource(resId);
        rightImg.setVisibility(View.VISIBLE);
    }

    public void setRightImageButtonVisible(boolean visible) {
        // GONE, not INVISIBLE, so a hidden button takes no room in the layout.
        rightImg.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setLeftImageResource(int resId) {
        leftImg.setImageResource(resId);
    }

    public void setLeftImageButtonClick(OnClickListener listener) {
        leftImg.setOnClickListener(listener);
    }
}
