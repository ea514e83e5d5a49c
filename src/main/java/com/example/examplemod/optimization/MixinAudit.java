/*
 * Keeps a once-only flag for the BakedQuad mixin: markBakedQuad may be called often and from any
 * thread, but compareAndSet lets only the first call log.
 */
package com.example.examplemod.optimization;

import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Records that a mixin's injection ran, and logs it once.
 */
public final class MixinAudit {

    private static final Logger LOGGER = LogManager.getLogger("furiamemory");

    private static final AtomicBoolean BAKED_QUAD = new AtomicBoolean();

    private MixinAudit() {}

    public static void markBakedQuad() {
        if (BAKED_QUAD.compareAndSet(false, true)) {
            LOGGER.info("[FuriaMemory] Mixin de BakedQuad ativo.");
        }
    }
}
