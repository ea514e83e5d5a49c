// Stand-in for DataFixerUpper: a built fixer; it tells which types had their rules computed ahead of time.
package com.mojang.datafixers;

import java.util.Set;

public interface DataFixer {
    Set<DSL.TypeReference> optimizedTypes();
}
