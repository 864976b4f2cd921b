/*
 * Free-text entry for a custom value. The "from" extra, "colorOut", "colorIn" or "carArea", sets
 * the title, label and hint. Confirm returns non-empty text as "custom" with result code 771,
 * which ColorChooseActivity and CarAreaActivity check before passing it on.
 */
package com.zenlefen.car.acts.filter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.InjectView;
import com.raltedor.ioc.core.annotation.OnClick;
import com.raltedor.utils.router.ActivityRouter;
import com.raltedor.utils.ui.ToastHelper;
import com.raltedor.utils.ui.TextBinder;
import com.zenlefen.car.R;
import com.zenlefen.car.base.BaseActivity;

/**
 * ClassName: CustomActivity
 * Description: 自定义 
 */

@ContentView(R.layout.activity_custom)
public class CustomActivity extends BaseActivity {

    @InjectView(R.id.customEt) private EditText customEditText;
    @InjectView(R.id.customTv) private TextView customTextView;

    private String fromSource;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fromSource = getIntent().getStringExtra("from");
        toolbar.setRightText(R.string.finish);
        setupHints();

    }
    private void setupHints(){
        // Any other value leaves the title, label and hint at their layout defaults.
        switch (fromSource){
            case "colorOut":
                toolbar.setTitleContent(R.string.custom_color_out);
                TextBinder.setText(customTextView,getString(R.string.color_out));
                customEditText.setHint(R.string.custom_color_out_hint);
                break;
            case "colorIn":
                toolbar.setTitleContent(R.string.custom_color_in);
                TextBinder.setText(customTextView,getString(R.string.color_in));
                customEditText.setHint(R.string.custom_color_in_hint);
                break;
            case "carArea":
                toolbar.setTitleContent("自定义拿车区域");
                TextBinder.setText(customTextView,getString(R.string.get_car_area));
                customEditText.setHint("请输入自定义拿车区域");
                break;
        }
    }
    @OnClick(R.id.confirmButton)
    private void onConfirmClick(View v){
        String custom = TextBinder.getText(customEditText);
        // An empty or null value is rejected with a toast. Text made only of spaces is not empty
        // and is returned.
        if (TextUtils.isEmpty(custom)){
            ToastHelper.show(this,"自定义内容不能为空！");
        }else{
            // 771 is the result code both callers match in onActivityResult, together with their
            // request code 661.
            ActivityRouter.from(activity)
                    .putExtra("custom",custom)
                    .finish(true)
                    .setResult(771)
                    .start();
        }
    }
}
