package com.zenlefen.car.business;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.raltedor.dialogs.DialogAction;
import com.raltedor.dialogs.GravityEnum;
import com.raltedor.dialogs.MaterialDialog;
import com.zenlefen.car.R;

public class DialUtils {
    public static void dial(Context context, String phone) {
        Intent localIntent = new Intent();
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call
        // itself.
        localIntent.setAction(Intent.ACTION_DIAL);
        // phone is appended unchanged after the "tel:" scheme.
        localIntent.setData(Uri.parse("tel:" + phone));
        context.startActivity(localIntent);
    }

    public static void showServiceDialog(Context context) {
        new MaterialDialog.a(context)
                .a((CharSequence) "提示")
                .b("进行经销商认证后，可以获得更多权限，" + "请联系客服").c("呼叫").D(android.R.string.cancel)
                .a(GravityEnum.CENTER)
                .b(GravityEnum.START)
                .l(android.R.color.black)
                .x(R.color.app_orange)
                .B(R.color.black)
                .d((dialog, which) -> {
                    // Only the positive action dials the service number from resources; every
                    // other action does nothing here.
                    if (which == DialogAction.POSITIVE) {
                        dial(context, context.getString(R.string.service_call));
                    }
                })
                .i();
    }
}
