/*
 * Runs the mixins over the game classes inside an ExampleHost and checks each module's effect by
 * identity and by reading private fields through reflection: BakedQuad vertex sharing, StringTag
 * pooling and its report lines, ResourceLocation pooling and namespace ranking, a pool switching
 * itself off and being restored, NBT map and list compaction, and the lazy data fixer. Tests
 * change static FuriaConfig fields and the loading mod list, and these changes stay for later
 * tests.
 */
package com.example.examplemod.optimization;

import static org.junit.jupiter.api.Assertions.*;

import com.example.examplemod.FuriaConfig;
import com.mojang.datafixers.DSL;
import com.mojang.datafixers.DataFixer;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.datafix.DataFixers;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.fml.loading.FMLLoader;
import net.minecraftforge.fml.loading.moddiscovery.ModFileInfo;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubhost.ExampleHost;

/** The modules as the mixins join them to the game's classes. No lambda may return a target: it loads early. */
class FuriaDedupMixinTest {

    @TempDir
    static Path gameDir;
    static ExampleHost host;

    @BeforeAll
    static void start() throws Exception {
        host = ExampleHost.start(gameDir);
    }

    /**
     * Builds a BakedQuad through the five-argument constructor, or the six-argument one when forge
     * is true, and returns its stored vertex array, so identity of that array shows whether it was
     * shared.
     */
    static Object quad(boolean forge, int... v) throws Exception {
        return field(forge ? new BakedQuad(v, 0, null, null, true, true) : new BakedQuad(v, 0, null, null, true),
                BakedQuad.class, "f_111292_");
    }

    /**
     * Length of a collection's private backing array, which is its capacity: table for HashMap,
     * elementData for ArrayList.
     */
    static int capacity(Object collection, Class<?> type, String array) throws Exception {
        return ((Object[]) field(collection, type, array)).length;
    }

    static <T extends AccessibleObject> T open(T member) {
        member.setAccessible(true);
        return member;
    }

    static Object field(Object owner, Class<?> type, String name) throws Exception {
        return open(type.getDeclaredField(name)).get(owner);
    }

    @Test
    void equalQuadsShareOneArrayUnlessOffOrFullAndUntilBakingEnds() throws Exception {
        Object first = quad(false, 1, 2, 3);
        // Equal vertices from either constructor give the same array.
        assertSame(first, quad(true, 1, 2, 3));
        FuriaConfig.vertexDedup = false;
        // With vertexDedup off, or with a cache cap of 0 so nothing fits, equal quads keep their
        // own arrays.
        assertNotSame(quad(false, 5, 6), quad(false, 5, 6));
        FuriaConfig.vertexDedup = true;
        FuriaConfig.vertexCacheCap = 0;
        assertNotSame(quad(false, 7, 8), quad(false, 7, 8));
        FuriaConfig.vertexCacheCap = 200_000;
        // After BakingCompleted the lookup is released, so even vertices pooled above are no
        // longer matched.
        host.modBus.post(new ModelEvent.BakingCompleted());
        assertNotSame(first, quad(false, 1, 2, 3));
    }

    @Test
    void stringTagsAreSharedUpToTheLengthLimitAndReported() throws Exception {
        // Only the two short m_129297_ calls below add requests; the long ones skip the pool.
        long requests = FuriaDedup.stringTagRequests() + 2;
        assertSame(StringTag.m_129297_("minecraft:stone"), StringTag.m_129297_(new String("minecraft:stone")));
        String book = "x".repeat(FuriaConfig.maxInternedStringLength + 1);
        assertNotSame(StringTag.m_129297_(book), StringTag.m_129297_(new String(book)));
        List<String> report = host.command("/furiamemory report");
        long hits = FuriaDedup.stringTagHits();
        assertEquals("  Processed: " + requests, report.get(2));
        // The percentage is hits * 100 / requests with one decimal, e.g. 3 hits of 4 requests
        // prints 75.0.
        assertEquals(String.format("  Deduplicated: %d (%.1f%%)", hits, hits * 100.0 / requests), report.get(3));
    }

    @Test
    void resourceLocationsShareTheirPartsAndRankNamespacesByNewPaths() throws Exception {
        ResourceLocation a = new ResourceLocation("alpha", "block/one");
        ResourceLocation b = new ResourceLocation(new String("alpha"), new String("block/one"));
        for (String part : List.of("f_135804_", "f_135805_")) {
            assertSame(field(a, ResourceLocation.class, part), field(b, ResourceLocation.class, part));
        }
        List<ResourceLocation> kept = new ArrayList<>(); // the weak pool keeps only what is in use
        for (String id : List.of("alpha:a/2", "alpha:a/3", "beta:b/1", "beta:b/2", "beta:b/2", "gamma:c/1")) {
            kept.add(new ResourceLocation(id.substring(0, id.indexOf(':')), id.substring(id.indexOf(':') + 1)));
        }
        // alpha counts block/one, a/2 and a/3; beta counts b/1 and b/2 once, since the repeated
        // b/2 is not a new path; gamma's single path falls outside the top 2.
        assertEquals(List.of(Map.entry("alpha", 3L), Map.entry("beta", 2L)), FuriaDedup.topNamespaces(2));
        // Reading kept here keeps the ids reachable until the ranking has been read.
        assertEquals(6, kept.size());
    }

    @Test
    void aPoolUnderTheMinimumHitRateSwitchesOffAndCleanBringsItBack() throws Exception {
        // Distinct strings never hit, so the hit rate falls until the pool turns itself off; the
        // loop stops as soon as it does, after at most 200,000 tries.
        for (int i = 0; i < 200_000 && FuriaDedup.isResourceActive(); i++) {
            FuriaDedup.internResourceString("unique/" + i);
        }
        List<String> report = host.command("/furiamemory report");
        assertTrue(report.get(5).startsWith("  [AUTO-OFF] taxa de acerto "), report::toString);
        // The clean counts the switched-off pool as one reactivated module and turns it back on.
        assertEquals("  Modules reactivated: 1", host.command("/furiamemory clean").get(3));
        assertTrue(FuriaDedup.isResourceActive());
    }

    @Test
    void tagsReadFromNbtKeepTheirEntriesWithoutSpareRoom() throws Exception {
        // A two-entry HashMap plays what NBT reading passes in; the constructor is not public, so
        // it is opened by reflection.
        Map<String, Tag> map = new HashMap<>(Map.of("a", StringTag.m_129297_("1"), "b", StringTag.m_129297_("2")));
        var readCompound = open(CompoundTag.class.getDeclaredConstructor(Map.class));
        FuriaConfig.compoundTagCompact = false;
        // With compaction off the tag keeps the very map it was given.
        assertSame(map, field(readCompound.newInstance(map), CompoundTag.class, "f_128329_"));
        FuriaConfig.compoundTagCompact = true;
        CompoundTag tag = readCompound.newInstance(map);
        Object compact = field(tag, CompoundTag.class, "f_128329_");
        assertEquals(map, compact);
        // 2 entries ask for ceil(2 / 0.75) = 3, which HashMap rounds up to a table of 4.
        assertEquals(4, capacity(compact, HashMap.class, "table"));
        tag.m_128365_("c", StringTag.m_129297_("3"));
        // The compact map stays mutable: putting c through the tag adds to it, making size 3.
        assertEquals(3, ((Map<?, ?>) compact).size());

        List<Tag> list = new ArrayList<>();
        list.add(tag);
        var readList = open(ListTag.class.getDeclaredConstructor(List.class, byte.class));
        FuriaConfig.listTagTrim = false;
        readList.newInstance(list, (byte) 10);
        // With trimming off the list keeps the capacity of 10 that ArrayList takes on its first
        // add.
        assertEquals(10, capacity(list, ArrayList.class, "elementData"));
        FuriaConfig.listTagTrim = true;
        readList.newInstance(list, (byte) 10);
        // With trimming on the same list is cut to its one element.
        assertEquals(1, capacity(list, ArrayList.class, "elementData"));
    }

    @Test
    void dataFixerIsBuiltUnoptimizedUnlessOffOrModernFixIsThere() throws Exception {
        // The game's own fixer, built when DataFixers loads with lazyDataFixer on by default,
        // reports no optimized types.
        assertTrue(DataFixers.m_14512_().optimizedTypes().isEmpty());
        assertTrue(ModCompat.describe().startsWith("ModernFix not installed"));
        // createFixerUpper is called directly so the fixer can be rebuilt under other settings.
        Method build = open(DataFixers.class.getDeclaredMethod("createFixerUpper", Set.class));
        Set<DSL.TypeReference> types = Set.of(() -> "level");
        FuriaConfig.lazyDataFixer = false;
        // With lazyDataFixer off, buildOptimized runs each type on the direct executor
        // createFixerUpper passes, so all come back.
        assertEquals(types, ((DataFixer) build.invoke(null, types)).optimizedTypes());
        FuriaConfig.lazyDataFixer = true;
        // Adding a modernfix mod file to the loading list makes the mixin keep the optimized build
        // though lazyDataFixer is on.
        FMLLoader.getLoadingModList().getModFiles().add(new ModFileInfo("modernfix"));
        assertEquals(types, ((DataFixer) build.invoke(null, types)).optimizedTypes());
        assertEquals("ModernFix detected: lazyDataFixer skipped.", ModCompat.describe());
    }
}
