/*
 * Swaps the tag that StringTag.m_129297_ returns for the one FuriaDedup.internStringTag gives,
 * shared for equal text; cancellable = true is what lets setReturnValue replace it.
 */
package com.example.examplemod.mixin.vanilla;

import com.example.examplemod.FuriaConfig;
import com.example.examplemod.optimization.FuriaDedup;

import net.minecraft.nbt.StringTag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(StringTag.class)
public abstract class StringTagMixin {

    /** Every StringTag.valueOf result goes through the pool, except long strings (books, quest JSON). */
    @Inject(method = "m_129297_", at = @At("RETURN"), cancellable = true)
    private static void furia$intern(String data, CallbackInfoReturnable<StringTag> cir) {
        // A text of exactly maxInternedStringLength is still pooled.
        if (data.length() <= FuriaConfig.maxInternedStringLength) {
            cir.setReturnValue(FuriaDedup.internStringTag(cir.getReturnValue()));
        }
    }
}
