/*
 * Stand-in for IndexableRecyclerView's IndexableAdapter (me.yokeyword:indexablerecyclerview is not served by
 * any registry here). onCreateTitleViewHolder(ViewGroup) builds a letter-title holder,
 * onCreateContentViewHolder(ViewGroup) a content holder, setData(..) groups the items by letter, setOnItemClickListener(..).
 */
package me.yokeyword.indexablerv;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class IndexableAdapter<T extends IndexableEntity> {

    /** "#pinyin#name": the pinyin between the marks overrides the computed one, the rest is the name. */
    private static final Pattern PINYIN_OVERRIDE = Pattern.compile("^#([^#]+)#(.*)$", Pattern.DOTALL);

    private final List<EntityWrapper<T>> rows = new ArrayList<>();
    private OnItemContentClickListener<T> itemClickListener;
    private IndexableLayout layout;

    public abstract RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent);

    public abstract void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle);

    public abstract void onBindContentViewHolder(RecyclerView.ViewHolder holder, T entity);

    /**
     * Works out each item's pinyin and index letter, sorts the items by letter (items without a letter
     * go last under "#"), puts a title row before each letter group and shows the result.
     */
    public void setData(List<T> datas, IndexCallback<T> callback) {
        List<EntityWrapper<T>> contents = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            T entity = datas.get(i);
            String field = entity.getFieldIndexBy();
            String pinyin;
            Matcher m = PINYIN_OVERRIDE.matcher(field == null ? "" : field);
            if (m.matches()) {
                pinyin = m.group(1);
                entity.setFieldIndexBy(m.group(2));
            } else {
                pinyin = toPinyin(field == null ? "" : field);
            }
            entity.setFieldPinyinIndexBy(pinyin);
            String letter = pinyin.isEmpty() ? "#" : pinyin.substring(0, 1).toUpperCase();
            if (!letter.matches("[A-Z]")) {
                letter = "#";
            }
            contents.add(new EntityWrapper<>(entity, letter, i));
        }
        Collections.sort(contents, (l, r) -> {
            if (l.getIndex().equals(r.getIndex())) return 0;
            if (l.getIndex().equals("#")) return 1;
            if (r.getIndex().equals("#")) return -1;
            return l.getIndex().compareTo(r.getIndex());
        });
        rows.clear();
        String current = null;
        for (EntityWrapper<T> wrapper : contents) {
            if (!wrapper.getIndex().equals(current)) {
                current = wrapper.getIndex();
                rows.add(new EntityWrapper<T>(null, current, -1));
            }
            rows.add(wrapper);
        }
        if (layout != null) {
            layout.onDataChanged();
        }
        if (callback != null) {
            callback.onFinished(contents);
        }
    }

    public void setOnItemClickListener(OnItemContentClickListener<T> listener) {
        this.itemClickListener = listener;
    }

    List<EntityWrapper<T>> rows() {
        return rows;
    }

    OnItemContentClickListener<T> itemClickListener() {
        return itemClickListener;
    }

    void attach(IndexableLayout layout) {
        this.layout = layout;
    }

    private static String toPinyin(String text) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] readings = null;
            try {
                readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination ignored) {
                // the format above is a valid combination
            }
            if (readings != null && readings.length > 0) {
                sb.append(readings[0]);
            } else {
                sb.append(Character.toLowerCase(c));
            }
        }
        return sb.toString();
    }

    public interface IndexCallback<T> {
        void onFinished(List<EntityWrapper<T>> datas);
    }

    public interface OnItemContentClickListener<T> {
        void onItemClick(View v, int originalPosition, int currentPosition, T entity);
    }
}
