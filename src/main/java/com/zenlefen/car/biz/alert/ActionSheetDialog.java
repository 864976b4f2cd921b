/*
 * Builds and shows a dialog pinned to the bottom of the screen that stacks an optional title, an
 * optional caller-supplied view, a list of tappable text rows and a cancel row. Callers set
 * options on a Builder and call build(), which does all inflating and wiring in the private
 * constructor, then call show(). Each row is a SheetItem whose listener receives the row's 1-based
 * position, after which the dialog dismisses itself. Row backgrounds come from top, middle, bottom
 * or single selectors, chosen by position and by whether a title is shown. Lists of seven or more
 * rows are capped at half the screen height inside a scroll view.
 */
package com.zenlefen.car.biz.alert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenlefen.car.R;

import java.util.ArrayList;
import java.util.List;

// 底部弹出的操作菜单
public class ActionSheetDialog {

    private Context context;
    /**
     * Assigned only at the end of the constructor; the cancel and row click lambdas read this
     * field when tapped, not when attached, so they still reach the dialog.
     */
    private Dialog dialog;

    /**
     * Rows in display order; build() passes a non-null list, which may be empty.
     */
    private List<SheetItem> items;
    private DisplayMetrics displayMetrics;

    private ActionSheetDialog(Context context, String title, boolean cancelable, boolean canceledOnTouchOutside, View view, List<SheetItem> items) {

        this.context = context;
        this.items = items;

        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.actionsheet_dialog, null);

        displayMetrics = context.getResources().getDisplayMetrics();
        // Setting the minimum width to the full screen width makes the sheet span the screen,
        // since the window settings below only position it and do not size it.
        contentView.setMinimumWidth(displayMetrics.widthPixels);

        ScrollView sLayoutContent = contentView.findViewById(R.id.sLayout_content);
        LinearLayout lLayoutContent = contentView.findViewById(R.id.lLayout_content);
        TextView txt_title = contentView.findViewById(R.id.titleTxt);
        TextView txt_cancel = contentView.findViewById(R.id.cancelTxt);

        txt_cancel.setOnClickListener(v -> dialog.dismiss());
        LinearLayout dialogGroup =  contentView.findViewById(R.id.dialog_Group);
        // The custom-view container stays hidden unless setView supplied a view.
        dialogGroup.setVisibility(View.GONE);

        boolean isTitleShow = false;
        // A title counts as shown only when it is non-null and not blank after trimming; this flag
        // also changes which background each row gets.
        if (title != null && title.trim().length() > 0) {
            isTitleShow = true;
            txt_title.setText(title);
            txt_title.setVisibility(View.VISIBLE);
        }

        if (view != null){
            dialogGroup.setVisibility(View.VISIBLE);
            dialogGroup.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }


        // With no rows nothing is added, and only the title, the custom view and the cancel row
        // remain.
        if(items != null && items.size() > 0) {
            addItemViews(isTitleShow, lLayoutContent, sLayoutContent);
        }

        dialog = new Dialog(context, R.style.ActionDialogStyle);
        dialog.setContentView(contentView);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        Window dialogWindow = dialog.getWindow();
        if(dialogWindow != null){
            // LEFT|BOTTOM gravity with zero x and y offsets pins the window to the bottom-left
            // corner.
            dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.x = 0;
            lp.y = 0;
            dialogWindow.setAttributes(lp);
        }
    }



    /**
     * Adds one TextView per SheetItem to the row container, numbering rows from 1; that number is
     * what the item's listener receives.
     */
    private void addItemViews(boolean isTitleShow, LinearLayout lLayoutContent, ScrollView sLayoutContent)  {
        final int size = items.size();

        // At seven or more rows the scroll view's height is fixed to half the screen, for example
        // 960 px on a 1920 px tall screen, so the extra rows scroll; shorter lists keep the
        // layout's own height.
        if(size >= 7){
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) sLayoutContent.getLayoutParams();
            params.height = displayMetrics.heightPixels / 2;
            sLayoutContent.setLayoutParams(params);
        }

        for(int i = 1; i <= size; i++){

            SheetItem item = items.get(i-1);
            String strItem = item.text;
            SheetItemColor color = item.color;
            final OnItemClickListener listener = item.listener;

            TextView textView = new TextView(context);
            textView.setText(strItem);
            textView.setTextSize(18);
            textView.setSingleLine();
            textView.setGravity(Gravity.CENTER);

            // Three rows without a title get top, middle and bottom; with a title they get middle,
            // middle and bottom. A single row uses the bottom selector under a title and the
            // single selector otherwise.
            if(size == 1){
                if(isTitleShow){
                    textView.setBackgroundResource(R.drawable.actionsheet_bottom_selector);
                }else{
                    textView.setBackgroundResource(R.drawable.actionsheet_single_selector);
                }

            }else{

                if(isTitleShow){
                    // i >= 1 always holds inside this loop, so every row except the last gets the
                    // middle selector.
                    if(i >= 1 && i < size){
                        textView.setBackgroundResource(R.drawable.actionsheet_middle_selector);
                    }else{
                        textView.setBackgroundResource(R.drawable.actionsheet_bottom_selector);
                    }
                }else{
                    if(i == 1){
                        textView.setBackgroundResource(R.drawable.actionsheet_top_selector);
                    }else if(i < size){
                        textView.setBackgroundResource(R.drawable.actionsheet_middle_selector);
                    }else{
                        textView.setBackgroundResource(R.drawable.actionsheet_bottom_selector);
                    }
                }

            }

            // Rows added with a null colour fall back to Blue.
            if(color == null){
                textView.setTextColor(Color.parseColor(SheetItemColor.Blue.getName()));
            }else{
                textView.setTextColor(Color.parseColor(color.getName()));
            }

            float scale = context.getResources().getDisplayMetrics().density;
            // Converts 45 dp to pixels, rounded to the nearest pixel: density 2.0 gives (int)(90 +
            // 0.5) = 90, and density 1.5 gives (int)(67.5 + 0.5) = 68.
            int height = (int)(45 * scale + 0.5f);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, height);
            textView.setLayoutParams(layoutParams);
            // The loop counter is copied into a final local so the lambda can capture it.
            final int index = i;
            // The item's listener runs first, and the dialog is dismissed after it returns.
            textView.setOnClickListener(v -> {
                listener.onItemClick(index);
                dialog.dismiss();
            });

            lLayoutContent.addView(textView);
        }

    }

    public void show(){
        dialog.show();
    }

    /**
     * Collects the settings for ActionSheetDialog. Flags that are never set stay false, so by
     * default a built dialog is not cancelled by the back key or by a touch outside it.
     */
    public static class Builder{

        private Context context;
        private String title;
        private List<SheetItem> items;
        private boolean cancelable;
        private boolean canceledOnTouchOutside;
        private View view;

        public Builder(Context context){
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            this.context = context;
        }

        public Builder setTitle(String str){
            this.title = str;
            return this;
        }

        public Builder setCancelable(boolean cancel){
            this.cancelable = cancel;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel){
            this.canceledOnTouchOutside = cancel;
            return this;
        }

        public Builder setView(View view){
            this.view = view;
            return this;
        }

        /**
         * Appends a row. The list is created on the first call, rows keep the order of the calls,
         * and duplicate rows are allowed.
         */
        public Builder addItem(String strItem, SheetItemColor color, OnItemClickListener listener){
            if(items == null){
                items = new ArrayList<>();
            }
            items.add(new SheetItem(strItem, color, listener));
            return this;
        }

        /**
         * Supplies an empty list when no item was added, so the constructor never receives null;
         * each call creates a new dialog from the same list.
         */
        public ActionSheetDialog build(){

            if(items == null){
                items = new ArrayList<>();
            }

            return new ActionSheetDialog(context, title, cancelable, canceledOnTouchOutside, view, items);
        }

    }

    /**
     * Holds one row's text, colour and listener; color may be null.
     */
    private static class SheetItem {
        String text;
        SheetItemColor color;
        OnItemClickListener listener;

        SheetItem(String text, SheetItemColor color,
                  OnItemClickListener listener) {
            this.text = text;
            this.color = color;
            this.listener = listener;
        }
    }

    /**
     * Row text colours, stored as hex strings that are passed to Color.parseColor.
     */
    public enum SheetItemColor {
        Blue("#037BFF"),
        Red("#FD4A2E");

        private String name;

        SheetItemColor(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Receives the 1-based position of the tapped row.
     */
    public interface OnItemClickListener{
        void onItemClick(int position);
    }
}
