/*
 * Stand-in for IndexableRecyclerView's IndexableLayout (me.yokeyword:indexablerecyclerview is not served by
 * any registry here): a RecyclerView of letter titles and items, a letter bar on the right that jumps to a
 * letter, and a centred overlay that shows the touched letter. Only the members this project calls.
 */
package me.yokeyword.indexablerv;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class IndexableLayout extends FrameLayout {

    private static final int TYPE_TITLE = 1;
    private static final int TYPE_CONTENT = 2;

    private final RecyclerView recyclerView;
    private final LinearLayout letterBar;
    private final TextView overlay;
    private IndexableAdapter<?> adapter;

    public IndexableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        letterBar = new LinearLayout(context);
        letterBar.setOrientation(LinearLayout.VERTICAL);
        addView(letterBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.END | Gravity.CENTER_VERTICAL));
        overlay = new TextView(context);
        overlay.setTextSize(36);
        overlay.setTextColor(Color.WHITE);
        overlay.setBackgroundColor(0xCC333333);
        overlay.setGravity(Gravity.CENTER);
        overlay.setVisibility(GONE);
        addView(overlay, new LayoutParams(200, 200, Gravity.CENTER));
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public <T extends IndexableEntity> void setAdapter(IndexableAdapter<T> indexableAdapter) {
        this.adapter = indexableAdapter;
        indexableAdapter.attach(this);
        recyclerView.setAdapter(new RowAdapter<>(indexableAdapter));
    }

    /** The touched letter is shown in the middle of the list: the only overlay style here. */
    public void setOverlayStyle_Center() {
    }

    /** 0 (fast: by the index letter only) is the only order here: items are sorted by their letter. */
    public void setCompareMode(int mode) {
    }

    void onDataChanged() {
        recyclerView.getAdapter().notifyDataSetChanged();
        letterBar.removeAllViews();
        List<? extends EntityWrapper<?>> rows = adapter.rows();
        for (int i = 0; i < rows.size(); i++) {
            if (!rows.get(i).isTitle()) continue;
            final int position = i;
            final String letter = rows.get(i).getIndex();
            TextView view = new TextView(getContext());
            view.setText(letter);
            view.setPadding(12, 2, 12, 2);
            // Each letter reacts to a click only; the library's index bar also follows a finger
            // dragged along it.
            view.setOnClickListener(v -> {
                overlay.setText(letter);
                overlay.setVisibility(VISIBLE);
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
                overlay.postDelayed(() -> overlay.setVisibility(GONE), 500);
            });
            letterBar.addView(view);
        }
    }

    private static class RowAdapter<T extends IndexableEntity> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final IndexableAdapter<T> adapter;

        RowAdapter(IndexableAdapter<T> adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.rows().get(position).isTitle() ? TYPE_TITLE : TYPE_CONTENT;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return viewType == TYPE_TITLE ? adapter.onCreateTitleViewHolder(parent) : adapter.onCreateContentViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            EntityWrapper<T> row = adapter.rows().get(position);
            if (row.isTitle()) {
                adapter.onBindTitleViewHolder(holder, row.getIndex());
                return;
            }
            adapter.onBindContentViewHolder(holder, row.getData());
            holder.itemView.setOnClickListener(v -> {
                int current = holder.getAdapterPosition();
                if (adapter.itemClickListener() != null && current != RecyclerView.NO_POSITION) {
                    adapter.itemClickListener().onItemClick(v, row.getOriginalPosition(), current, row.getData());
                }
            });
        }

        @Override
        public int getItemCount() {
            return adapter.rows().size();
        }
    }
}
