/*
 * Binds each NoticeEntity to a summary row: its icon resource, column name, unread badge and
 * latest message, with a placeholder text when the column has none. setEntities replaces the whole
 * list through BaseRecyclerAdapter.setData.
 */
package com.zenlefen.car.adapter;

import com.raltedor.adapter.recycler.BaseRecyclerAdapter;
import com.raltedor.adapter.recycler.RecyclerViewHolder;
import com.zenlefen.car.R;
import com.zenlefen.car.model.NoticeEntity;
import com.zenlefen.car.model.NoticeInfo;
import com.zenlefen.car.utils.DateUtils;

import java.util.List;

/**
 * The message columns: icon, column name, unread count and the column's latest message.
 */
public class NoticeEntityAdapter extends BaseRecyclerAdapter<NoticeEntity> {

    public NoticeEntityAdapter(int layoutId, List<NoticeEntity> data) {
        super(layoutId, data);
    }

    /**
     * Refreshing the rows after the swap is left to setData in the base adapter.
     */
    public void setEntities(List<NoticeEntity> entities) {
        setData(entities);
    }

    @Override
    protected void convert(RecyclerViewHolder helper, NoticeEntity item, int position) {
        helper.setImageResource(R.id.noticeIcon, item.getIcon());
        helper.setText(R.id.noticeColumn, item.getColumnName());
        // The badge shows the unread count and is hidden when nothing is unread.
        if (item.getTotalNum() > 0) {
            helper.setVisible(R.id.noticeCount, true);
            helper.setText(R.id.noticeCount, String.valueOf(item.getTotalNum()));
        } else {
            helper.setVisible(R.id.noticeCount, false);
        }
        // A null entity means the column has no message yet; both text fields are still set so a
        // reused row drops the previous column's message.
        NoticeInfo latest = item.getEntity();
        if (latest != null) {
            helper.setText(R.id.noticeContent, latest.getPushComment());
            helper.setText(R.id.noticeTime, DateUtils.formatDateTime(latest.getLastPushTime()));
        } else {
            helper.setText(R.id.noticeContent, "暂无消息");
            helper.setText(R.id.noticeTime, "");
        }
    }
}
