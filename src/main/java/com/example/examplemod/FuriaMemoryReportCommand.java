/*
 * Sends a chat report of the three dedup modules to a command source. Each module line shows
 * either its processed and deduplicated counts with a hit percentage or an auto-off notice, and a
 * final line shows ModCompat.describe(). All data comes from FuriaDedup getters read at call time.
 * send, header and kv are package-private so other classes in the package can reuse the same
 * styling.
 */
package com.example.examplemod;

import com.example.examplemod.optimization.FuriaDedup;
import com.example.examplemod.optimization.ModCompat;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class FuriaMemoryReportCommand {

    private FuriaMemoryReportCommand() {}

    /**
     * Sections are sent as separate messages in a fixed order: header, StringTag,
     * ResourceLocation, model geometry, then compatibility.
     */
    public static void printReport(CommandSourceStack src) {
        send(src, header("Furia Memory - Report"));

        send(src, section("StringTag Module (NBT)"));
        printModule(src,
                FuriaDedup.isStringTagActive(),
                FuriaDedup.stringTagRequests(),
                FuriaDedup.stringTagHits(),
                FuriaDedup.stringTagDisableReason());

        send(src, section("ResourceLocation Module"));
        printModule(src,
                FuriaDedup.isResourceActive(),
                FuriaDedup.resourceRequests(),
                FuriaDedup.resourceHits(),
                FuriaDedup.resourceDisableReason());

        send(src, section("Model Geometry Module (client-side)"));
        printModule(src,
                FuriaDedup.isVertexActive(),
                FuriaDedup.vertexRequests(),
                FuriaDedup.vertexHits(),
                FuriaDedup.vertexDisableReason());

        send(src, section("Compatibility"));
        send(src, Component.m_237113_("  " + ModCompat.describe())
                .m_130940_(ChatFormatting.DARK_GRAY));
    }

    /**
     * An active module shows two lines; an inactive one hides its counts and shows only the
     * reason. For example, reqs 2000 and hits 500 give "Deduplicated: 500 (25.0%)".
     */
    private static void printModule(CommandSourceStack src, boolean active,
                                    long reqs, long hits, String disableReason) {
        if (active) {
            send(src, kv("Processed", String.valueOf(reqs)));
            send(src, kv("Deduplicated", hits + " (" + percent(hits, reqs) + ")"));
        } else {
            send(src, autoOff(disableReason));
        }
    }

    static void send(CommandSourceStack src, Component text) {
        // The component is wrapped in a supplier, and the false flag is passed along with every
        // line sent.
        src.m_288197_(() -> text, false);
    }

    // Presentation helpers.

    static MutableComponent header(String title) {
        // Styled GOLD and BOLD so the title stands apart from the AQUA section names and
        // GRAY/WHITE key-value lines.
        return Component.m_237113_("=== " + title + " ===")
                .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD);
    }

    private static MutableComponent section(String name) {
        return Component.m_237113_("[" + name + "]")
                .m_130940_(ChatFormatting.AQUA);
    }

    static MutableComponent kv(String key, String value) {
        return Component.m_237113_("  " + key + ": ")
                .m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237113_(value).m_130940_(ChatFormatting.WHITE));
    }

    private static MutableComponent autoOff(String reason) {
        // A null reason falls back to the word "disabled", so the line is never empty.
        return Component.m_237113_("  [AUTO-OFF] " + (reason != null ? reason : "disabled"))
                .m_130940_(ChatFormatting.YELLOW);
    }

    private static String percent(long part, long whole) {
        // Without this guard, a double division by zero would print "NaN%" for 0/0 and "Infinity%"
        // otherwise.
        if (whole <= 0) {
            return "0%";
        }
        // One decimal place, so 1 of 3 prints 33.3%; String.format uses the default locale, so the
        // decimal separator can be a comma.
        return String.format("%.1f%%", part * 100.0 / whole);
    }
}
