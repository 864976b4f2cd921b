/*
 * Stand-in for IndexableRecyclerView's IndexableEntity (me.yokeyword:indexablerecyclerview is not served by
 * any registry here). Only the members this project calls.
 */
package me.yokeyword.indexablerv;

/**
 * An item of a letter-indexed list: the field it is indexed by, and where the computed pinyin is written.
 */
public interface IndexableEntity {

    String getFieldIndexBy();

    void setFieldIndexBy(String indexField);

    void setFieldPinyinIndexBy(String pinyin);
}
