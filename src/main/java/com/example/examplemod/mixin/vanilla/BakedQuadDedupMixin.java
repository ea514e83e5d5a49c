/*
 * Hooks the return of two BakedQuad constructors, the vanilla five-argument one and the Forge one
 * with an extra boolean, and routes both into one shared routine. The routine records the hit with
 * MixinAudit, then, if vertexDedup is on, swaps the shadowed int array for the instance returned
 * by FuriaDedup.internVertexData, so equal arrays end up as one shared instance. With require = 0,
 * either injection may match nothing without failing the mixin.
 */
package com.example.examplemod.mixin.vanilla;

import com.example.examplemod.FuriaConfig;
import com.example.examplemod.optimization.FuriaDedup;
import com.example.examplemod.optimization.MixinAudit;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(BakedQuad.class)
public abstract class BakedQuadDedupMixin {

    @Shadow @Final @Mutable
    protected int[] f_111292_;

    @Inject(method = "<init>([IILnet/minecraft/core/Direction;Lnet/minecraft/client/renderer/texture/TextureAtlasSprite;Z)V",
            at = @At("RETURN"), require = 0)
    private void furia$dedupVanilla(int[] pVertices, int pTintIndex, Direction pDirection,
                                    TextureAtlasSprite pSprite, boolean pShade, CallbackInfo ci) {
        furia$apply();
    }

    // Forge's constructor adds an ambient-occlusion flag to the vanilla signature.
    @Inject(method = "<init>([IILnet/minecraft/core/Direction;Lnet/minecraft/client/renderer/texture/TextureAtlasSprite;ZZ)V",
            at = @At("RETURN"), require = 0)
    private void furia$dedupForge(int[] pVertices, int pTintIndex, Direction pDirection,
                                  TextureAtlasSprite pSprite, boolean pShade,
                                  boolean pHasAmbientOcclusion, CallbackInfo ci) {
        furia$apply();
    }

    private void furia$apply() {
        // Marked before the config check, so the audit records that the injection ran even when
        // dedup is off.
        MixinAudit.markBakedQuad();
        // Read on every construction, so a config reload affects only quads built after it.
        if (!FuriaConfig.vertexDedup) {
            return;
        }
        int[] current = this.f_111292_;
        if (current == null) {
            return;
        }
        int[] canonical = FuriaDedup.internVertexData(current);
        // Only swap when the cache returned a different array of the same length.
        if (canonical != current && canonical.length == current.length) {
            this.f_111292_ = canonical;
        }
    }
}
