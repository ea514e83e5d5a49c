package com.example.examplemod.optimization;

import com.example.examplemod.FuriaConfig;
import com.google.common.collect.Interner;
import com.google.common.collect.Interners;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.LongAdder;

import net.minecraft.nbt.StringTag;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Deduplicacao de objetos imutaveis (FURIA).
 *
 * <h3>Por que interning?</h3>
 * Durante o carregamento e o baking de modelos, muitas estruturas duplicadas
 * sao criadas: strings de {@code ResourceLocation}, arrays de vertices de
 * BakedQuad identicos entre modelos e StringTags. Em vez de varias copias
 * iguais, cada valor distinto e mantido como UMA instancia canonica, e as
 * referencias sao compartilhadas.
 *
 * <h3>Importante</h3>
 * <ul>
 *   <li>Cada modulo mantem estatisticas e se auto-desliga quando a taxa de
 *       acerto fica abaixo de {@code FuriaConfig.minHitRatePercent}.</li>
 *   <li>{@link #internResourceString} opera em {@link String}, NAO em
 *       ResourceLocation: interne as strings {@code "namespace"} e
 *       {@code "path"} separadamente.</li>
 *   <li>Os interners de String e StringTag sao fracos
 *       ({@code Interners.newWeakInterner}): o GC libera os valores que nao
 *       estao mais em uso.</li>
 * </ul>
 *
 * Thread-safety: interners fracos, ConcurrentHashMap e contadores atomicos.
 */
public final class FuriaDedup {

    private static final Logger LOGGER = LogManager.getLogger("furiamemory");

    /** Tamanho da janela de avaliacao: a taxa de acerto e checada a cada 100.000 chamadas. */
    private static final long SAMPLE_SIZE = 100_000L;

    /** Teto de namespaces distintos rastreados. */
    private static final int MAX_TRACKED_NAMESPACES = 512;

    // ------------------------------------------------------------------
    // 1) ResourceLocation / String interning
    // ------------------------------------------------------------------
    private static volatile Interner<String> resourceStrings = Interners.newWeakInterner();
    private static volatile boolean resourceActive = true;
    private static volatile String resourceDisableReason = null;
    private static final AtomicLong RL_REQUESTS = new AtomicLong();
    private static final AtomicLong RL_HITS = new AtomicLong();

    /**
     * Conta ResourceLocations UNICAS por namespace (incrementado apenas quando
     * {@code wasNew} e verdadeiro). Limitado a {@link #MAX_TRACKED_NAMESPACES}
     * namespaces distintos.
     */
    private static final Map<String, LongAdder> UNIQUE_PER_NAMESPACE =
            new ConcurrentHashMap<>();

    private FuriaDedup() {
    }

    /**
     * Retorna a instancia canonica da string (compartilhada). Use para as DUAS
     * partes da ResourceLocation: namespace e path. Nao interne a RL inteira.
     *
     * @return a mesma string se for uma nova canonica ou se o modulo desligou;
     *         outra instancia igual caso contrario.
     */
    public static String internResourceString(String s) {
        if (!resourceActive || !FuriaConfig.resourceLocationDedup) return s;
        if (s == null || s.isEmpty()) return s;
        // Read the field once into a local, because an auto-disable can set it to null at any
        // moment. A call that passed the checks keeps using the pool it read.
        Interner<String> pool = resourceStrings;
        if (pool == null) return s;

        long requests = RL_REQUESTS.incrementAndGet();
        String canonical = pool.intern(s);
        // The interner hands back the argument itself the first time a value is seen, so only a
        // different instance counts as a hit.
        if (canonical != s) RL_HITS.incrementAndGet();

        // incrementAndGet gives each count to only one caller, so exactly one thread evaluates at
        // each multiple of SAMPLE_SIZE. The rate it checks covers every call since start or the
        // last reset, not just the last window.
        if (requests % SAMPLE_SIZE == 0) {
            evaluate("ResourceLocation", requests, RL_HITS.get(), FuriaDedup::disableResource);
        }
        return canonical;
    }

    /**
     * Conta um namespace RECEM-visto. Chame com o {@code namespace} e o
     * resultado da comparacao {@code canonical == original} (instancia
     * recem-criada = nunca visto). Namespaces novos alem do teto sao ignorados.
     */
    public static void noteNamespace(String namespace, boolean wasNew) {
        // Only a newly created canonical namespace is counted. Repeats of a known string add
        // nothing.
        if (!wasNew || namespace == null || namespace.isEmpty()) return;
        // Past the cap, namespaces already tracked keep counting and unseen ones are dropped. The
        // size check and the insert are separate steps, so concurrent callers can go a few entries
        // past the cap.
        if (UNIQUE_PER_NAMESPACE.size() >= MAX_TRACKED_NAMESPACES
                && !UNIQUE_PER_NAMESPACE.containsKey(namespace)) return;
        UNIQUE_PER_NAMESPACE.computeIfAbsent(namespace, k -> new LongAdder()).increment();
    }

    /** Top namespaces por contagem de ResourceLocations unicas criadas (maior primeiro). */
    public static List<Map.Entry<String, Long>> topNamespaces(int limit) {
        List<Map.Entry<String, Long>> out = new ArrayList<>(UNIQUE_PER_NAMESPACE.size());
        for (Map.Entry<String, LongAdder> e : UNIQUE_PER_NAMESPACE.entrySet()) {
            out.add(Map.entry(e.getKey(), e.getValue().sum()));
        }
        out.sort(Comparator.<Map.Entry<String, Long>>comparingLong(Map.Entry::getValue).reversed());
        // A negative limit makes subList throw.
        return out.size() > limit ? out.subList(0, limit) : out;
    }

    // ------------------------------------------------------------------
    // 2) StringTag interning
    // ------------------------------------------------------------------
    private static volatile Interner<StringTag> stringTags = Interners.newWeakInterner();
    private static volatile boolean stringTagActive = true;
    private static volatile String stringTagDisableReason = null;
    private static final AtomicLong TAG_REQUESTS = new AtomicLong();
    private static final AtomicLong TAG_HITS = new AtomicLong();

    /** Retorna uma StringTag canonica equivalente. */
    public static StringTag internStringTag(StringTag tag) {
        if (!stringTagActive || !FuriaConfig.stringTagDedup) return tag;
        // A null tag returns null without touching the counters.
        if (tag == null) return null;
        Interner<StringTag> pool = stringTags;
        if (pool == null) return tag;

        long requests = TAG_REQUESTS.incrementAndGet();
        StringTag canonical = pool.intern(tag);
        if (canonical != tag) TAG_HITS.incrementAndGet();

        if (requests % SAMPLE_SIZE == 0) {
            evaluate("StringTag", requests, TAG_HITS.get(), FuriaDedup::disableStringTag);
        }
        return canonical;
    }

    // ------------------------------------------------------------------
    // 3) BakedQuad vertex data sharing
    // ------------------------------------------------------------------
    /**
     * Cache de busca para deduplicar o array de vertices no baking.
     *
     * Se a chave nao existe, tenta usar a instancia recebida como canonica via
     * {@code putIfAbsent}; se outra thread publicou a mesma chave antes, reusa
     * a instancia publicada.
     */
    private static volatile Map<VertexKey, int[]> vertexCache = new ConcurrentHashMap<>();
    private static volatile boolean vertexActive = true;
    private static volatile String vertexDisableReason = null;
    private static final AtomicLong VERTEX_REQUESTS = new AtomicLong();
    private static final AtomicLong VERTEX_HITS = new AtomicLong();

    /** Retorna a instancia canonica do array de vertices. */
    public static int[] internVertexData(int[] data) {
        if (!vertexActive || !FuriaConfig.vertexDedup) return data;
        if (data == null || data.length == 0) return data;
        Map<VertexKey, int[]> cache = vertexCache;
        if (cache == null) return data;

        // The capacity is read before the lookup. A full cache still serves hits, but misses
        // return the caller's array and still count as requests, which lowers the hit rate.
        boolean full = cache.size() >= FuriaConfig.vertexCacheCap;

        long requests = VERTEX_REQUESTS.incrementAndGet();
        // The key wraps the caller's array without copying it. That array may become the canonical
        // instance and its hash is fixed here, so it must not be modified afterwards.
        VertexKey key = new VertexKey(data);

        // Um unico probe no ConcurrentHashMap resolve hit/miss.
        int[] canonical = cache.get(key);
        if (canonical != null) {
            VERTEX_HITS.incrementAndGet();
        } else if (full) {
            // Cache cheia: nada novo e inserido; devolve a propria instancia.
            canonical = data;
        } else {
            // If another thread stored an equal array between the get and this put, its instance
            // wins and this call counts as a hit.
            int[] previous = cache.putIfAbsent(key, data);
            if (previous != null) {
                canonical = previous;
                VERTEX_HITS.incrementAndGet();
            } else {
                canonical = data;
            }
        }

        if (requests % SAMPLE_SIZE == 0) {
            evaluate("BakedQuad vertex", requests, VERTEX_HITS.get(), FuriaDedup::disableVertex);
        }
        return canonical;
    }

    /** Esvazia o cache de busca de vertices. */
    public static void releaseVertexLookup() {
        Map<VertexKey, int[]> cache = vertexCache;
        // Only clears entries and keeps the module active. Later calls start filling the cache
        // again.
        if (cache != null && !cache.isEmpty()) {
            int freed = cache.size();
            cache.clear();
            LOGGER.info("[FuriaMemory] Cache de busca de vertices liberado ({} entradas) apos o baking.",
                    freed);
        }
    }

    // ------------------------------------------------------------------
    // Avaliacao / auto-desligamento
    // ------------------------------------------------------------------
    private interface Disabler { void disable(String reason); }

    private static void evaluate(String moduleName, long requests, long hits, Disabler disabler) {
        // Guards the division against a zero request count.
        if (requests <= 0) return;
        // Integer percentage, truncated. For example, 29,999 hits over 100,000 requests gives 29,
        // so a 30 threshold disables the module.
        long hitRate = (hits * 100L) / requests;
        if (hitRate < FuriaConfig.minHitRatePercent) {
            String reason = "taxa de acerto " + hitRate + "% apos " + requests + " chamadas";
            disabler.disable(reason);
            LOGGER.warn("[FuriaMemory] Modulo {} auto-desligado: {}", moduleName, reason);
        }
    }

    private static void disableResource(String reason) {
        resourceActive = false;
        // Dropping the pool lets the GC reclaim it. Callers already holding the old reference
        // finish with it.
        resourceStrings = null;
        resourceDisableReason = reason;
    }

    private static void disableStringTag(String reason) {
        stringTagActive = false;
        stringTags = null;
        stringTagDisableReason = reason;
    }

    private static void disableVertex(String reason) {
        vertexActive = false;
        // The map becomes unreachable once in-flight calls finish, which frees every cached array.
        vertexCache = null;
        vertexDisableReason = reason;
    }

    /**
     * Reabilita os modulos de deduplicacao que foram auto-desligados:
     * recria o interner/cache do zero e zera os contadores. Apos um
     * auto-desligamento o campo fica {@code null} e jamais se reativaria sozinho.
     *
     * @return quantos modulos foram reativados (0 se nada estava desligado).
     */
    public static int reset() {
        int reactivated = 0;
        // Only disabled modules get a new pool and zeroed counters. Active ones keep their
        // statistics.
        if (!resourceActive) {
            resourceStrings = Interners.newWeakInterner();
            resourceActive = true;
            resourceDisableReason = null;
            RL_REQUESTS.set(0);
            RL_HITS.set(0);
            reactivated++;
        }
        if (!stringTagActive) {
            stringTags = Interners.newWeakInterner();
            stringTagActive = true;
            stringTagDisableReason = null;
            TAG_REQUESTS.set(0);
            TAG_HITS.set(0);
            reactivated++;
        }
        // For an active vertex module, only the lookup entries are cleared, and its counters are
        // kept.
        if (!vertexActive) {
            vertexCache = new ConcurrentHashMap<>();
            vertexActive = true;
            vertexDisableReason = null;
            VERTEX_REQUESTS.set(0);
            VERTEX_HITS.set(0);
            reactivated++;
        } else {
            // Modulo ativo: apenas esvazia o cache de busca.
            releaseVertexLookup();
        }
        return reactivated;
    }

    // ------------------------------------------------------------------
    // Estado / estatisticas
    // ------------------------------------------------------------------
    public static boolean isResourceActive() { return resourceActive && FuriaConfig.resourceLocationDedup; }
    public static boolean isStringTagActive() { return stringTagActive && FuriaConfig.stringTagDedup; }
    public static boolean isVertexActive() { return vertexActive && FuriaConfig.vertexDedup; }

    public static String resourceDisableReason() { return resourceDisableReason; }
    public static String stringTagDisableReason() { return stringTagDisableReason; }
    public static String vertexDisableReason() { return vertexDisableReason; }

    public static long resourceRequests() { return RL_REQUESTS.get(); }
    public static long resourceHits() { return RL_HITS.get(); }
    public static long stringTagRequests() { return TAG_REQUESTS.get(); }
    public static long stringTagHits() { return TAG_HITS.get(); }
    public static long vertexRequests() { return VERTEX_REQUESTS.get(); }
    public static long vertexHits() { return VERTEX_HITS.get(); }

    /** Chave de conteudo com hash cacheado para arrays de vertices. */
    private static final class VertexKey {
        private final int[] data;
        private final int hash;

        VertexKey(int[] data) {
            this.data = data;
            // The hash is computed once, so the key stays consistent only while the array is left
            // unchanged.
            this.hash = Arrays.hashCode(data);
        }

        @Override public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof VertexKey other)) return false;
            // Comparing the cached hashes first skips the full element comparison for most unequal
            // arrays.
            return this.hash == other.hash && Arrays.equals(this.data, other.data);
        }

        @Override public int hashCode() { return hash; }
    }
}
