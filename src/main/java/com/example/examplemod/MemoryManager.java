/*
 * Runs a cooldown-gated cleanup that reactivates disabled dedup pools through FuriaDedup.reset and
 * requests two garbage collections, measuring used heap before and after in whole megabytes. The
 * last-run timestamp is one static field shared by every caller. Plain heap readings are also
 * exposed.
 */
package com.example.examplemod;

import com.example.examplemod.optimization.FuriaDedup;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class MemoryManager {

    private static final Logger LOGGER = LogManager.getLogger("furiamemory");
    private static final long BYTES_PER_MB = 1024L * 1024L;

    /**
     * Zero means no cleanup has run yet, which lets the first call through regardless of the
     * cooldown.
     */
    private static volatile long lastCleanNanos = 0L;

    private MemoryManager() {}

    /**
     * A skipped result reports the current heap as both before and after, zero freed and zero
     * reactivated.
     */
    public record CleanResult(long beforeMB, long afterMB, long freedMB, int reactivatedModules,
                              boolean skippedByCooldown, long cooldownRemainingSeconds) {}

    public static CleanResult forceClean() {
        // The int seconds value is multiplied by a long, so the product is computed in long; the
        // 3600-second maximum gives 3.6e12 ns.
        long cooldownNanos = FuriaConfig.cleanCooldownSeconds * 1_000_000_000L;
        long now = System.nanoTime();
        long elapsed = now - lastCleanNanos;
        if (lastCleanNanos != 0L && cooldownNanos > 0 && elapsed < cooldownNanos) {
            // Integer division truncates, and the +1 rounds up: a 30 s cooldown with 12.5 s
            // elapsed gives 17 + 1 = 18 seconds remaining.
            long remaining = (cooldownNanos - elapsed) / 1_000_000_000L + 1L;
            long current = usedHeapMB();
            return new CleanResult(current, current, 0L, 0, true, remaining);
        }
        // Stamped before the slow work, so another call arriving during the GC pause is already
        // inside the cooldown.
        lastCleanNanos = now;

        long before = usedHeapMB();

        // Reactivate any dedup pool that was disabled earlier.
        int reactivated = FuriaDedup.reset();

        // Two GC hints with a short pause between them.
        System.gc();

        try {
            Thread.sleep(60L);
        } catch (InterruptedException ignored) {
            // Restores the interrupt flag swallowed by the catch, so callers can still see the
            // interrupt.
            Thread.currentThread().interrupt();
        }
        System.gc();

        long after = usedHeapMB();
        // Clamped at zero because GC calls are only hints and the heap can grow meanwhile.
        long freed = Math.max(0L, before - after);

        LOGGER.info("[FuriaMemory] Limpeza: {} MB -> {} MB (liberou {} MB, {} modulos reativados)",
                before, after, freed, reactivated);
        return new CleanResult(before, after, freed, reactivated, false, 0L);
    }

    public static long usedHeapMB() {
        Runtime rt = Runtime.getRuntime();
        // Used heap is committed minus free; integer division floors to whole MB, so small changes
        // can read as zero.
        return (rt.totalMemory() - rt.freeMemory()) / BYTES_PER_MB;
    }

    public static long maxHeapMB() {
        return Runtime.getRuntime().maxMemory() / BYTES_PER_MB;
    }

    public static long committedHeapMB() {
        return Runtime.getRuntime().totalMemory() / BYTES_PER_MB;
    }
}
