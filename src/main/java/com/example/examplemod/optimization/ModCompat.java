package com.example.examplemod.optimization;

import com.example.examplemod.FuriaConfig;

import net.minecraftforge.fml.loading.FMLLoader;

/**
 * Detects mods that change what FURIA may do, from FML's loading mod list, which answers before mods are built.
 */
public final class ModCompat {

    private ModCompat() {}

    public static boolean isModernFixLoaded() {
        return FMLLoader.getLoadingModList().getModFileById("modernfix") != null;
    }

    public static String describe() {
        if (isModernFixLoaded()) {
            return "ModernFix detected: lazyDataFixer skipped.";
        }
        return "ModernFix not installed: lazyDataFixer " + (FuriaConfig.lazyDataFixer ? "on." : "off.");
    }
}
