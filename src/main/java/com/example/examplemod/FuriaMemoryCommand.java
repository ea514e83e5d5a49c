/*
 * Builds the /furiamemory command tree with two literal branches: report hands the sender to
 * FuriaMemoryReportCommand.printReport, and clean runs MemoryManager.forceClean and prints its
 * result with the report class's header, kv and send helpers. Each branch returns SINGLE_SUCCESS
 * whatever it printed.
 */
package com.example.examplemod;

import static com.example.examplemod.FuriaMemoryReportCommand.header;
import static com.example.examplemod.FuriaMemoryReportCommand.kv;
import static com.example.examplemod.FuriaMemoryReportCommand.send;

import com.mojang.brigadier.Command;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Registers /furiamemory report and /furiamemory clean.
 */
public final class FuriaMemoryCommand {

    private FuriaMemoryCommand() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The nested then calls make report and clean children of furiamemory, so each runs only
        // as the second word.
        event.getDispatcher().register(Commands.m_82127_("furiamemory")
                .then(Commands.m_82127_("report").executes(ctx -> {
                    FuriaMemoryReportCommand.printReport(ctx.getSource());
                    return Command.SINGLE_SUCCESS;
                }))
                .then(Commands.m_82127_("clean").executes(ctx -> {
                    clean(ctx.getSource());
                    return Command.SINGLE_SUCCESS;
                })));
    }

    private static void clean(CommandSourceStack src) {
        MemoryManager.CleanResult r = MemoryManager.forceClean();
        send(src, header("Furia Memory - Clean"));
        // A clean refused by the cooldown prints only the wait and no heap figures; the host test
        // expects 'Cooldown: try again in 30s' right after a clean.
        if (r.skippedByCooldown()) {
            send(src, Component.m_237113_("  Cooldown: try again in " + r.cooldownRemainingSeconds() + "s")
                    .m_130940_(ChatFormatting.YELLOW));
            return;
        }
        send(src, kv("Heap", r.beforeMB() + " MB -> " + r.afterMB() + " MB"));
        send(src, kv("Freed", r.freedMB() + " MB"));
        send(src, kv("Modules reactivated", String.valueOf(r.reactivatedModules())));
        // Committed and max heap are read afresh here, after the clean, not taken from the result.
        send(src, kv("Committed / Max", MemoryManager.committedHeapMB() + " MB / " + MemoryManager.maxHeapMB() + " MB"));
    }
}
