// Stand-in for the host (Minecraft): an NBT list; NBT reading hands its filled list to the constructor.
package net.minecraft.nbt;

import java.util.List;

public class ListTag implements Tag {
    private final List<Tag> f_128716_;

    ListTag(List<Tag> tags, byte type) {
        this.f_128716_ = tags;
    }
}
