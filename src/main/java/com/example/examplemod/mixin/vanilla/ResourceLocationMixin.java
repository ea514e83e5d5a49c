/*
 * Makes ResourceLocations with equal text share their namespace and path strings: after the Dummy
 * constructor returns, both fields are replaced with FuriaDedup's pooled instances, and the
 * namespace goes to noteNamespace with whether its path was new.
 */
package com.example.examplemod.mixin.vanilla;

import com.example.examplemod.optimization.FuriaDedup;

import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ResourceLocation.class)
public abstract class ResourceLocationMixin {

    @Shadow @Final @Mutable
    private String f_135804_;

    @Shadow @Final @Mutable
    private String f_135805_;

    /** Every public constructor ends here. A path that comes back as the same instance is new. */
    @Inject(method = "<init>(Ljava/lang/String;Ljava/lang/String;Lnet/minecraft/resources/ResourceLocation$Dummy;)V",
            at = @At("RETURN"))
    private void furia$intern(CallbackInfo ci) {
        String path = this.f_135805_;
        String internedPath = FuriaDedup.internResourceString(path);
        this.f_135804_ = FuriaDedup.internResourceString(this.f_135804_);
        this.f_135805_ = internedPath;
        // Example from the mixin test: alpha:block/one twice, then alpha:a/2, alpha:a/3, beta:b/1
        // and beta:b/2 twice, rank alpha at 3 and beta at 2.
        FuriaDedup.noteNamespace(this.f_135804_, internedPath == path);
    }
}
