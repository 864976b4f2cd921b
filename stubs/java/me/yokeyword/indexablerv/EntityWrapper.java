/*
 * Stand-in for IndexableRecyclerView's EntityWrapper (me.yokeyword:indexablerecyclerview is not served by
 * any registry here): one row of an indexed list, a letter title (no data) or an item with its letter.
 */
package me.yokeyword.indexablerv;

public class EntityWrapper<T> {

    private final T data;
    private final String index;
    private final int originalPosition;

    EntityWrapper(T data, String index, int originalPosition) {
        this.data = data;
        this.index = index;
        this.originalPosition = originalPosition;
    }

    public T getData() {
        return data;
    }

    public String getIndex() {
        return index;
    }

    public int getOriginalPosition() {
        return originalPosition;
    }

    public boolean isTitle() {
        return data == null;
    }
}
