/*
 * Inflates its layout into itself, looks up each child once and keeps them in fields; every setter
 * then only changes the text, image, visibility or listener of one of those children.
 */
package com.zenlefen.car.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlefen.car.R;

/**
 * The screens' title bar (layout view_common_toolbar): a back button on the left, the title, and on
 * the right a text button and two image buttons, over a bottom line. The screens click the right-hand
 * children by id: toolbar_tv_right, toolbar_rightIv and notice. The right-hand children stay hidden
 * until they are given content.
 */
public class CommonToolbar extends RelativeLayout {

    private View frame;
    private ImageButton leftButton;
    private TextView titleView;
    private TextView rightText;
    private ImageButton rightImage;
    private ImageButton noticeImage;
    private View titleLine;

    public CommonToolbar(Context context) {
        // Delegates with null attributes, so toolbars created in code run the same inflation and
        // lookups.
        this(context, null);
    }

    public CommonToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching to this layout first is required: the findViewById calls below only see the
        // inflated children after it.
        LayoutInflater.from(context).inflate(R.layout.view_common_toolbar, this, true);
        frame = findViewById(R.id.toolbar_frame);
        leftButton = findViewById(R.id.toolbar_left);
        titleView = findViewById(R.id.toolbar_title);
        rightText = findViewById(R.id.toolbar_tv_right);
        rightImage = findViewById(R.id.toolbar_rightIv);
        noticeImage = findViewById(R.id.notice);
        titleLine = findViewById(R.id.toolbar_line);
    }

    public void setTitleContent(int resId) {
        // Takes a string resource id; the String overload below sets the text as given.
        titleView.setText(resId);
    }

    public void setTitleContent(String title) {
        titleView.setText(title);
    }

    public void setRightText(int resId) {
        // Giving the right text content also shows it, so a screen needs no separate visibility
        // call.
        rightText.setText(resId);
        rightText.setVisibility(View.VISIBLE);
    }

    public void setRightText(String text) {
        rightText.setText(text);
        rightText.setVisibility(View.VISIBLE);
    }

    public void setRightTextVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden view takes no space and its neighbours shift.
        rightText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setRightImageResource(int resId) {
        rightImage.setImageResource(resId);
        rightImage.setVisibility(View.VISIBLE);
    }

    public void setNoticeImageResource(int resId) {
        noticeImage.setImageResource(resId);
        noticeImage.setVisibility(View.VISIBLE);
    }

    public void setLeftImageButtonVisible(boolean visible) {
        leftButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setRightImageButtonVisible(boolean visible) {
        rightImage.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The back button's click; BaseActivity hands it onToolbarBack.
     */
    public void setLeftImageButtonClick(OnClickListener listener) {
        // setOnClickListener keeps a single listener, so a later call replaces the earlier one.
        leftButton.setOnClickListener(listener);
    }

    /**
     * The frame, title view and line are handed out so a screen can restyle them directly, for
     * example their background or text colour.
     */
    public View getFrame() {
        return frame;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public View getTitleLine() {
        return titleLine;
    }
}
