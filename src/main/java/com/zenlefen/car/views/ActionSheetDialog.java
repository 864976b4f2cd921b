/*
 * Builds a full-width sheet pinned to the bottom of the screen from the dialog_actionsheet layout,
 * holding an optional title, an optional custom view, tappable text rows and a cancel row. Builder
 * collects the settings, and build() passes them to the constructor. The constructor inflates the
 * layout, adds the rows and creates the Dialog in one pass, so show() works on any built instance.
 * Each row reports its 1-based position to its listener and then dismisses the dialog, while the
 * cancel row only dismisses it.
 */
package com.zenlefen.car.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenlefen.car.R;

import java.util.ArrayList;
import java.util.List;

public class ActionSheetDialog {
    private Context context;
    private Dialog dialog;
    private String title;
    private boolean cancelable;
    private boolean canceledOnTouchOutside;
    private View customView;
    /**
     * Non-null when built through Builder, but it may be empty; the constructor also accepts null
     * and then adds no rows.
     */
    private List<SheetItem> items;
    private DisplayMetrics displayMetrics;

    public void show(){
        dialog.show();
    }

    public ActionSheetDialog(Context context, String title, boolean cancelable, boolean canceledOnTouchOutside, View customView, List<SheetItem> items){
        this.context = context;
        this.title = title;
        this.cancelable = cancelable;
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        this.customView = customView;
        this.items = items;


        //获取Dialog布局
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_actionsheet,null);
        /*  获得windows窗口的宽度*/
        displayMetrics = context.getResources().getDisplayMetrics();;
        /* 设置主体view的最小宽度 */
        view.setMinimumWidth(displayMetrics.widthPixels);
        //获取自定义Dialog布局中的控件
        ScrollView sLayout_content = view.findViewById(R.id.sLayout_content);

        LinearLayout lLayout_content = view.findViewById(R.id.lLayout_content);
        TextView txt_title = view.findViewById(R.id.titleTxt);
        TextView txt_cancel = view.findViewById(R.id.cancelTxt);
        // The listener reads the dialog field, which is assigned further down; a click can only
        // happen after construction has finished, so the field is set by then.
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        LinearLayout dialog_Group = view.findViewById(R.id.dialog_Group);
        dialog_Group.setVisibility(View.GONE);
        // 是否需要显示头信息
        boolean hasTitle = true;
        // A null or whitespace-only title counts as absent, and hasTitle then decides the row
        // backgrounds in addItems.
        if (title == null || title.trim().length() <= 0){
            hasTitle = false;
        }else{
            txt_title.setText(title);
            txt_title.setVisibility(View.VISIBLE);
        }
        if (customView != null){
            dialog_Group.setVisibility(View.VISIBLE);
            dialog_Group.addView(customView, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        }
        if(items != null && items.size() > 0){
            addItems(hasTitle, lLayout_content, sLayout_content);
        }

        dialog = new Dialog(context, R.style.ActionDialogStyle);
        dialog.setContentView(view);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        Window dialogWindow = dialog.getWindow();
        // Left and bottom gravity with x and y of 0 put the window in the bottom-left corner;
        // together with the view's screen-width minimum, the sheet fills the bottom edge.
        dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0; // 新位置X坐标  
        lp.y = 0; // 新位置Y坐标  
        dialogWindow.setAttributes(lp);
    }

    private void addItems(boolean hasTitle, LinearLayout lLayout_content, ScrollView sLayout_content){
        int size = items.size();
        // Seven or more rows cap the scroll area at half the screen height, e.g. 960 px on a 1920
        // px display. The cast requires the scroll view's layout params to be LinearLayout params.
        if (size >= 7){
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) sLayout_content.getLayoutParams();
            params.height = displayMetrics.heightPixels / 2;
            sLayout_content.setLayoutParams(params);
        }
        // i starts at 1, so the position handed to listeners is 1-based and the first row reports
        // 1.
        for (int i = 1; i <= size; i++) {
            final SheetItem item = items.get(i - 1);
            String strItem = item.text;
            SheetItemColor color = item.color;
            final OnItemClickListener listener = item.listener;
            final int position;
            TextView textView = new TextView(context);
            textView.setText(strItem);
            textView.setTextSize(18);
            textView.setSingleLine();
            textView.setGravity(Gravity.CENTER);
            // 背景图片
            if (size == 1){
                // A lone row under a title uses the bottom style, because the title sits above it;
                // without a title it uses the single style.
                if (hasTitle){
                    textView.setBackgroundResource(R.drawable.actionsheet_bottom_selector);
                }else{
                    textView.setBackgroundResource(R.drawable.actionsheet_single_selector);
                }
            }else{
                // With several rows and a title, every row except the last is middle and the last
                // is bottom; without a title, the first row is top, so three rows give top,
                // middle, bottom.
                if(hasTitle){ // 有标题
                    if (i >= 1 && i < size){
                        textView.setBackgroundResource(R.drawable.actionsheet_middle_selector);
                    }else {
                        textView.setBackgroundResource(R.drawable.actionsheet_bottom_selector);
                    }
                }else{
                    if (i == 1){
                        textView.setBackgroundResource(R.drawable.actionsheet_top_selector);
                    }else if (i < size){
                        textView.setBackgroundResource(R.drawable.actionsheet_middle_selector);
                    }else{
                        textView.setBackgroundResource(R.drawable.actionsheet_bottom_selector);
                    }
                }
            }
            // 字体颜色
            if (color == null){
                // A null color falls back to Blue; the hex string is parsed from the enum for
                // every row.
                textView.setTextColor(Color.parseColor(SheetItemColor.Blue.getName()));
            }else{
                textView.setTextColor(Color.parseColor(color.getName()));
            }
            // 高度
            float scale = context.getResources().getDisplayMetrics().density;
            // Converts 45 dp to pixels with rounding: density 3.0 gives 135.5, which is truncated
            // to 135, and density 1.5 gives 68.
            int height = (int) (45 * scale + 0.5f);
            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height));
            //为每一个Item设置动作
            // 点击事件
            position = i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each row needs a non-null listener; a null one throws here before the
                    // dismiss is reached.
                    listener.onItemClick(position);
                    dialog.dismiss();
                }
            });

            lLayout_content.addView(textView);
        }
    }

    public static class Builder{
        private Context context;
        private String title;
        /**
         * Both flags start false, so unless they are set the sheet ignores back presses and
         * outside taps and closes only through a row or the cancel text.
         */
        private boolean cancelable;
        private boolean canceledOnTouchOutside;
        private View customView;
        private List<SheetItem> items;

        public Builder(Context context){
            if(context == null){
                throw new IllegalArgumentException("Context must not be null.");
            }
            this.context = context;
        }

        public Builder setTitle(String title){
            this.title = title;
            return this;
        }

        public Builder setCancelable(boolean cancelable){
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside){
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setView(View customView){
            this.customView = customView;
            return this;
        }

        /**
         * Rows keep insertion order and duplicates are allowed; the list is created on first use.
         */
        public Builder addSheetItem(String strItem, SheetItemColor color, OnItemClickListener listener){
            if (items == null){
                items = new ArrayList<SheetItem>();
            }
            items.add(new SheetItem(strItem, color, listener));
            return this;
        }

        /**
         * Each call inflates a new layout and creates a new Dialog. The builder passes its own
         * list rather than a copy, but rows are created during construction, so items added
         * afterward don't appear in a sheet that is already built.
         */
        public ActionSheetDialog build(){
            if (items == null) {
                items = new ArrayList<SheetItem>();
            }
            return new ActionSheetDialog(context, title, cancelable, canceledOnTouchOutside, customView, items);
        }

    }

    /**
     * which is the 1-based row position set in addItems.
     */
    public interface OnItemClickListener {
        void onItemClick(int which);
    }
    public static class SheetItem {
        String text;
        SheetItemColor color;
        OnItemClickListener listener;

        public SheetItem(String text, SheetItemColor color, OnItemClickListener listener) {
            this.text = text;
            this.color = color;
            this.listener = listener;
        }
    }
    /**
     * name holds a hex color string for Color.parseColor; setName changes it on the shared
     * constant, so every sheet built afterward with that color uses the new value.
     */
    public enum SheetItemColor {
        Blue("#037BFF"), Red("#FD4A2E");

        private String name;

        private SheetItemColor(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

}
