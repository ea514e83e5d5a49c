/*
 * Only an ArrayList backing is trimmed, and only while listTagTrim is on; the list is the caller's
 * own object, so the caller sees the smaller capacity too, as the test's drop from 10 to 1 shows.
 */
package com.example.examplemod.mixin.vanilla;

import com.example.examplemod.FuriaConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ListTag.class)
public abstract class ListTagMixin {

    @Shadow @Final
    private List<Tag> f_128716_;

    /** NBT reading hands the filled list to this constructor; spare capacity is dropped. */
    @Inject(method = "<init>(Ljava/util/List;B)V", at = @At("RETURN"))
    private void furia$trim(CallbackInfo ci) {
        if (FuriaConfig.listTagTrim && this.f_128716_ instanceof ArrayList<Tag> list) {
            list.trimToSize();
        }
    }
}
