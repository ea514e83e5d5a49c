package com.example.examplemod.mixin.vanilla;

import com.example.examplemod.FuriaConfig;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(CompoundTag.class)
public abstract class CompoundTagMixin {

    @Shadow @Final @Mutable
    private Map<String, Tag> f_128329_;

    /**
     * NBT reading hands its filled HashMap to this constructor. The copy gets the smallest table for
     * its entries at load factor 0.75; putAll would size it one step larger.
     */
    @Inject(method = "<init>(Ljava/util/Map;)V", at = @At("RETURN"))
    private void furia$compact(CallbackInfo ci) {
        Map<String, Tag> tags = this.f_128329_;
        if (!FuriaConfig.compoundTagCompact || !(tags instanceof HashMap) || tags.isEmpty()) {
            return;
        }
        Map<String, Tag> compact = new HashMap<>((int) Math.ceil(tags.size() / 0.75));
        tags.forEach(compact::put);
        this.f_128329_ = compact;
    }
}
