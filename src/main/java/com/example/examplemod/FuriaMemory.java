/*
 * Mod entry point: the constructor registers the common config spec and the command class, and a
 * client-only mod-bus listener calls FuriaDedup.releaseVertexLookup when model baking completes,
 * after which equal BakedQuad vertices no longer share one array.
 */
package com.example.examplemod;

import com.example.examplemod.optimization.FuriaDedup;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

@Mod("furiamemory")
@Mod.EventBusSubscriber(modid = "furiamemory", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class FuriaMemory {

    public FuriaMemory() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, FuriaConfig.SPEC);
        // Registering the class, not an instance, makes only its static @SubscribeEvent methods
        // listen on the game event bus.
        MinecraftForge.EVENT_BUS.register(FuriaMemoryCommand.class);
    }

    @SubscribeEvent
    public static void onBakingCompleted(ModelEvent.BakingCompleted event) {
        FuriaDedup.releaseVertexLookup();
    }
}
