/*
 * Adds owner actions to each car source row after CarSourceAdapter has bound the shared fields.
 * The toggle button's label, icon and visibility follow the source's status, and its click opens a
 * confirmation dialog. On OK the choice leaves this adapter only as a Message to the handler given
 * at construction, which carries out the status change. The 发同款 button starts SameCarActivity
 * directly through ActivityRouter.
 */
package com.zenlefen.car.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.raltedor.adapter.recycler.RecyclerViewHolder;
import com.zenlefen.car.R;
import com.zenlefen.car.acts.issue.SameCarActivity;
import com.zenlefen.car.model.MySource;
import com.zenlefen.car.utils.status.CarScourceStatusEnum;

import java.util.List;

/**
 * The owner's car sources: the rows of CarSourceAdapter plus the row actions. A source on sale can
 * be taken off sale, one taken off can be put back; the confirmed choice is posted to the handler
 * as what 2 (take off) or 4 (put back) with the source id under "sourceId". "发同款" opens
 * SameCarActivity on the source.
 */
public class MySourceAdapter extends CarSourceAdapter {

    /**
     * Receives the confirmed status changes; it must be non-null by the time OK is pressed.
     */
    private Handler handler;

    public MySourceAdapter(int layoutId, List<MySource> data, Handler handler) {
        super(layoutId, data);
        this.handler = handler;
    }

    @Override
    protected void convert(RecyclerViewHolder helper, MySource item, int position) {
        // Runs first so the base fields are bound before the action row is adjusted.
        super.convert(helper, item, position);
        // Status is compared through the enum's value rather than the shown text; any other status
        // hides the whole action row, so a reused row keeps no stale button.
        if (CarScourceStatusEnum.CONFIRMED.getValue().equals(item.getStatus())) {
            helper.setText(R.id.carDown, "下架");
            helper.setImageResource(R.id.carDownImg, R.drawable.down_car);
            helper.setVisible(R.id.carDownLL, true);
        } else if (CarScourceStatusEnum.CANCELLED.getValue().equals(item.getStatus())) {
            helper.setText(R.id.carDown, "上架");
            helper.setImageResource(R.id.carDownImg, R.drawable.up_car);
            helper.setVisible(R.id.carDownLL, true);
        } else {
            helper.setVisible(R.id.carDownLL, false);
        }
        // The row's own context is used for both the launch and the dialog; when it is not an
        // Activity, ActivityRouter adds FLAG_ACTIVITY_NEW_TASK.
        Context context = helper.getItemView().getContext();
        // Listeners are set on every bind, replacing those from the row's previous item, so each
        // click acts on the source now shown.
        helper.setOnClickListener(R.id.carSame, v -> com.raltedor.utils.router.ActivityRouter.from(context)
                .to(SameCarActivity.class).putExtra("sourceId", item.getId().intValue()).start());
        helper.setOnClickListener(R.id.carDownLL, v -> showStatusConfirmDialog(context, item));
    }

    private void showStatusConfirmDialog(Context context, MySource source) {
        // Read when the dialog opens, so the question and the message code both follow the
        // source's status at click time.
        boolean putBack = CarScourceStatusEnum.CANCELLED.getValue().equals(source.getStatus());
        new MaterialDialog.Builder(context)
                .content(putBack ? "确定上架？" : "确定下架？")
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .contentGravity(GravityEnum.START).contentColorRes(android.R.color.black).positiveColorRes(R.color.red)
                .negativeColorRes(R.color.black)
                .onAny((dialog, which) -> {
                    // Cancel and dismissal send nothing; only the positive button posts a message.
                    if (which == DialogAction.POSITIVE) {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putInt("sourceId", source.getId());
                        // 4 puts the source back on sale and 2 takes it off; the handler tells
                        // them apart by what alone.
                        msg.what = putBack ? 4 : 2;
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                })
                .show();
    }
}
