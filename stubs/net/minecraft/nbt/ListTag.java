// Stand-in for the host's net.minecraft.nbt.ListTag: a plain stand-in, not the real class.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** A list of tags that all share one element type (0 while empty). */
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte elementType;

    public ListTag() {
    }

    /** The type id shared by the elements (0 while empty). */
    int elementType() {
        return elementType;
    }

    /** getCompound(index): the compound at index, or a new empty one when absent or of another type. */
    public CompoundTag m_128728_(int index) {
        if (index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag c) {
            return c;
        }
        return new CompoundTag();
    }

    /** getString(index): the string at index, or "" when absent or of another type. */
    public String m_128778_(int index) {
        if (index >= 0 && index < list.size() && list.get(index) instanceof StringTag s) {
            return s.value;
        }
        return "";
    }

    private void checkType(Tag tag) {
        if (tag == null || tag.getId() == TAG_END) {
            throw new IllegalArgumentException("Cannot add an empty tag to a list");
        }
        if (elementType != TAG_END && tag.getId() != elementType) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + elementType);
        }
        elementType = tag.getId();
    }

    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    @Override
    public Tag set(int index, Tag tag) {
        if (list.size() == 1 && index == 0) {
            elementType = TAG_END;
        }
        checkType(tag);
        return list.set(index, tag);
    }

    @Override
    public void add(int index, Tag tag) {
        checkType(tag);
        list.add(index, tag);
    }

    @Override
    public Tag remove(int index) {
        Tag old = list.remove(index);
        if (list.isEmpty()) {
            elementType = TAG_END;
        }
        return old;
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        for (Tag tag : list) {
            copy.add(tag.m_6426_());
        }
        return copy;
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(list.isEmpty() ? TAG_END : elementType);
        out.writeInt(list.size());
        for (Tag tag : list) {
            tag.write(out);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) sb.append(',');
            sb.append(list.get(i));
        }
        return sb.append(']').toString();
    }
}
