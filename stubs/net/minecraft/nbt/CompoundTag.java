// Stand-in for the host (Minecraft): an NBT compound; NBT reading hands its filled map to the constructor.
package net.minecraft.nbt;

import java.util.Map;

public class CompoundTag implements Tag {
    private final Map<String, Tag> f_128329_;

    protected CompoundTag(Map<String, Tag> tags) { this.f_128329_ = tags; }

    /** put */
    public Tag m_128365_(String key, Tag value) { return f_128329_.put(key, value); }
}
