/*
 * Opens the phone dialer for a number, either at once or after a MaterialDialog confirmation. Both
 * dialog variants send the positive button to dial, which only fills in the dialer and leaves
 * placing the call to the user.
 */
package com.zenlefen.car.business;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenlefen.car.R;

public class DialUtils {
    public static void dial(Context context, String phone) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_DIAL);
        // The tel: URI pre-fills the dialer. ACTION_DIAL, unlike ACTION_CALL, needs no call
        // permission.
        intent.setData(Uri.parse("tel:" + phone));
        // startActivity throws ActivityNotFoundException if no installed app handles ACTION_DIAL.
        context.startActivity(intent);
    }

    public static void showServiceDialog(Context context) {
        new MaterialDialog.Builder(context)
                .title("提示")
                .content("进行经销商认证后，可以获得更多权限，" + "请联系客服").positiveText("呼叫").negativeText(android.R.string.cancel)
                .titleGravity(GravityEnum.CENTER)
                .contentGravity(GravityEnum.START)
                .contentColorRes(android.R.color.black)
                .positiveColorRes(R.color.app_orange)
                .negativeColorRes(R.color.black)
                .onAny((dialog, which) -> {
                    // onAny fires for every button, so the action is checked and cancel does
                    // nothing.
                    if (which == DialogAction.POSITIVE) {
                        // The number comes from the service_call string resource, not from a
                        // parameter.
                        dial(context, context.getString(R.string.service_call));
                    }
                })
                .show();
    }

    /**
     * Asks whether to call the given number, and dials it on the positive answer.
     */
    public static void showServiceDialog(Context context, String phone) {
        new MaterialDialog.Builder(context)
                .content("呼叫 " + phone + "？").positiveText("呼叫").negativeText(android.R.string.cancel)
                .contentGravity(GravityEnum.START)
                .contentColorRes(android.R.color.black)
                .positiveColorRes(R.color.app_orange)
                .negativeColorRes(R.color.black)
                .onAny((dialog, which) -> {
                    if (which == DialogAction.POSITIVE) {
                        dial(context, phone);
                    }
                })
                .show();
    }
}
