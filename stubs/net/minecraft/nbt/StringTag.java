// Stand-in for the host (Minecraft): an immutable NBT string, equal and hashed by its text.
package net.minecraft.nbt;

public class StringTag implements Tag {
    private final String data;

    private StringTag(String data) { this.data = data; }

    /** valueOf */
    public static StringTag m_129297_(String data) { return new StringTag(data); }

    @Override public boolean equals(Object o) { return o instanceof StringTag other && data.equals(other.data); }
    @Override public int hashCode() { return data.hashCode(); }
}
