/*
 * Replaces each buildOptimized call inside DataFixers with a choice: when lazyDataFixer is set and
 * ModernFix is absent from FML's loading mod list, the builder's unoptimized fixer is returned;
 * otherwise the original call runs with the same types and executor.
 */
package com.example.examplemod.mixin.vanilla;

import com.example.examplemod.FuriaConfig;
import com.example.examplemod.optimization.ModCompat;
import com.mojang.datafixers.DSL;
import com.mojang.datafixers.DataFixer;
import com.mojang.datafixers.DataFixerBuilder;

import java.util.Set;
import java.util.concurrent.Executor;

import net.minecraft.util.datafix.DataFixers;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(DataFixers.class)
public abstract class DataFixersMixin {

    /** Runs at bootstrap, before any config event, so it reads the mirror's default. */
    @Redirect(method = "*", at = @At(value = "INVOKE",
            target = "Lcom/mojang/datafixers/DataFixerBuilder;buildOptimized(Ljava/util/Set;Ljava/util/concurrent/Executor;)Lcom/mojang/datafixers/DataFixer;"))
    private static DataFixer furia$lazy(DataFixerBuilder builder, Set<DSL.TypeReference> types, Executor executor) {
        // With ModernFix present the optimized build runs even when lazyDataFixer is on; the mixin
        // test checks both cases.
        if (FuriaConfig.lazyDataFixer && !ModCompat.isModernFixLoaded()) {
            return builder.buildUnoptimized();
        }
        return builder.buildOptimized(types, executor);
    }
}
