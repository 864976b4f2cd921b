/*
 * Binds each NoticeInfo to a row with its push text and its creation time formatted by
 * DateUtils.formatDateTime.
 */
package com.zenlefen.car.adapter;

import com.raltedor.adapter.recycler.BaseRecyclerAdapter;
import com.raltedor.adapter.recycler.RecyclerViewHolder;
import com.zenlefen.car.R;
import com.zenlefen.car.model.NoticeInfo;
import com.zenlefen.car.utils.DateUtils;

import java.util.List;

/**
 * The messages of one column: the text and when it was pushed.
 */
public class NoticeInfoAdapter extends BaseRecyclerAdapter<NoticeInfo> {

    public NoticeInfoAdapter(int layoutId, List<NoticeInfo> data) {
        super(layoutId, data);
    }

    @Override
    protected void convert(RecyclerViewHolder helper, NoticeInfo item, int position) {
        helper.setText(R.id.noticeContent, item.getPushComment());
        // Uses the creation time, whereas NoticeEntityAdapter shows a column's last push time.
        helper.setText(R.id.noticeTime, DateUtils.formatDateTime(item.getCreateTime()));
    }
}
