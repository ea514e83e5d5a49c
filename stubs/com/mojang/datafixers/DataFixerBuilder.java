// Stand-in for DataFixerUpper: builds a fixer, computing the rules of the given types ahead of time or none.
package com.mojang.datafixers;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

public class DataFixerBuilder {
    public DataFixer buildUnoptimized() {
        return Set::of;
    }

    public DataFixer buildOptimized(Set<DSL.TypeReference> types, Executor executor) {
        Set<DSL.TypeReference> computed = ConcurrentHashMap.newKeySet();
        types.forEach(type -> executor.execute(() -> computed.add(type)));
        return () -> computed;
    }
}
