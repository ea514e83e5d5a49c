/*
 * Declares a Forge config spec with a "modules" section of boolean toggles and a "tuning" section
 * of ranged integers, and mirrors each value into public static volatile fields that the rest of
 * the mod reads at runtime. The static initializer builds SPEC once, when the class loads. Because
 * the class is subscribed on the MOD bus, both Loading and Reloading events reach sync. sync
 * ignores events for any other spec and otherwise copies every spec value into its mirror. Until
 * the first Loading event, readers see the hardcoded initial values, which equal the spec
 * defaults.
 */
package com.example.examplemod;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;

@Mod.EventBusSubscriber(modid = "furiamemory", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class FuriaConfig {

    /**
     * Assigned only in the static block; sync compares the event's spec to it by identity, so the
     * config registered with Forge must be this exact instance for the mirrors ever to update.
     */
    public static final ForgeConfigSpec SPEC;

    /**
     * Handles into the built spec; they are private and read only in sync, so runtime code goes
     * through the volatile mirrors instead.
     */
    private static final ForgeConfigSpec.BooleanValue CFG_STRING_TAG;
    private static final ForgeConfigSpec.BooleanValue CFG_RESOURCE_LOCATION;
    private static final ForgeConfigSpec.BooleanValue CFG_COMPOUND_TAG;
    private static final ForgeConfigSpec.BooleanValue CFG_LIST_TAG;
    private static final ForgeConfigSpec.BooleanValue CFG_VERTEX;
    private static final ForgeConfigSpec.BooleanValue CFG_LAZY_DFU;
    private static final ForgeConfigSpec.IntValue CFG_MIN_HIT_RATE;
    private static final ForgeConfigSpec.IntValue CFG_VERTEX_CACHE_CAP;
    private static final ForgeConfigSpec.IntValue CFG_MAX_STRING_LEN;
    private static final ForgeConfigSpec.IntValue CFG_CLEAN_COOLDOWN;

    // Runtime-read mirrors, refreshed by onLoad / onReload. Defaults match the SPEC definitions.

    public static volatile boolean stringTagDedup           = true;
    /**
     * Volatile makes a write from the config event thread visible to readers on other threads
     * without locking; the fields are written one by one, so a reader during a reload can see some
     * new and some old values.
     */
    public static volatile boolean resourceLocationDedup   = true;
    public static volatile boolean compoundTagCompact      = true;
    public static volatile boolean listTagTrim             = true;
    public static volatile boolean vertexDedup             = true;
    public static volatile boolean lazyDataFixer           = true;
    public static volatile int    minHitRatePercent        = 25;
    public static volatile int    vertexCacheCap           = 200_000;
    public static volatile int    maxInternedStringLength  = 256;
    public static volatile int    cleanCooldownSeconds     = 30;

    private FuriaConfig() {}

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        // Each push opens a nested section that lasts until the matching pop, so the six keys
        // below are stored under "modules" and the four after the next push under "tuning".
        b.comment("Modulos de reducao de memoria. Desligue individualmente para isolar conflitos.").push("modules");
        CFG_STRING_TAG = b
                .comment("Deduplica StringTag do NBT (maior ganho em modpacks com muito item/quest NBT).")
                .define("stringTagDedup", true);
        CFG_RESOURCE_LOCATION = b
                .comment("Deduplica as strings namespace/path de ResourceLocation.")
                .define("resourceLocationDedup", true);
        CFG_COMPOUND_TAG = b
                .comment("Compacta o HashMap interno de CompoundTag lido de disco.")
                .define("compoundTagCompact", true);
        CFG_LIST_TAG = b
                .comment("Faz trimToSize no ArrayList interno de ListTag. Ganho parcial.")
                .define("listTagTrim", true);
        // The file key is "bakedQuadVertexDedup" but its mirror is vertexDedup; renaming one does
        // not rename the other.
        CFG_VERTEX = b
                .comment("Cliente: deduplica os arrays de vertices de BakedQuad durante o baking de modelos.")
                .define("bakedQuadVertexDedup", true);
        CFG_LAZY_DFU = b
                .comment("Pula a pre-computacao do DataFixerUpper. Ignorado automaticamente se ModernFix estiver instalado.")
                .define("lazyDataFixer", true);
        b.pop();

        b.comment("Ajuste fino.").push("tuning");
        // The upper bound of 99 means the threshold can never reach 100 percent.
        CFG_MIN_HIT_RATE = b
                .comment("Taxa minima de acerto (%) para um pool de dedup continuar ligado.")
                .defineInRange("minHitRatePercent", 25, 0, 99);
        CFG_VERTEX_CACHE_CAP = b
                .comment("Numero maximo de entradas no cache de vertices (limite duro de memoria).")
                .defineInRange("vertexCacheCap", 200_000, 1_000, 5_000_000);
        CFG_MAX_STRING_LEN = b
                .comment("Strings maiores que isso nao entram no pool (livros, JSON de quest).")
                .defineInRange("maxInternedStringLength", 256, 16, 8192);
        // Zero is allowed, and MemoryManager.forceClean treats a zero cooldown as no gate at all.
        CFG_CLEAN_COOLDOWN = b
                .comment("Cooldown em segundos entre execucoes de /furiamemory clean.")
                .defineInRange("cleanCooldownSeconds", 30, 0, 3600);
        b.pop();

        // Built only after both pops, so the section nesting is closed before the spec is frozen.
        SPEC = b.build();
    }

    @SubscribeEvent
    public static void onLoad(ModConfigEvent.Loading event) {
        sync(event);
    }

    @SubscribeEvent
    public static void onReload(ModConfigEvent.Reloading event) {
        sync(event);
    }

    private static void sync(ModConfigEvent event) {
        // Returning early here leaves the mirrors untouched, so a Loading or Reloading event that
        // carries a different spec cannot overwrite them.
        if (event.getConfig().getSpec() != SPEC) {
            return;
        }
        stringTagDedup          = CFG_STRING_TAG.get();
        resourceLocationDedup  = CFG_RESOURCE_LOCATION.get();
        compoundTagCompact     = CFG_COMPOUND_TAG.get();
        listTagTrim            = CFG_LIST_TAG.get();
        vertexDedup            = CFG_VERTEX.get();
        lazyDataFixer          = CFG_LAZY_DFU.get();
        minHitRatePercent      = CFG_MIN_HIT_RATE.get();
        vertexCacheCap         = CFG_VERTEX_CACHE_CAP.get();
        maxInternedStringLength = CFG_MAX_STRING_LEN.get();
        cleanCooldownSeconds   = CFG_CLEAN_COOLDOWN.get();
    }
}
