// Stand-in for the host (Minecraft): builds the game's DataFixerUpper once, optimizing the types in its set.
package net.minecraft.util.datafix;

import com.mojang.datafixers.DSL;
import com.mojang.datafixers.DataFixer;
import com.mojang.datafixers.DataFixerBuilder;

import java.util.Set;

public class DataFixers {
    private static final DataFixer DATA_FIXER = createFixerUpper(Set.of(() -> "level"));

    /** getDataFixer */
    public static DataFixer m_14512_() {
        return DATA_FIXER;
    }

    private static synchronized DataFixer createFixerUpper(Set<DSL.TypeReference> types) {
        DataFixerBuilder builder = new DataFixerBuilder();
        return types.isEmpty() ? builder.buildUnoptimized() : builder.buildOptimized(types, Runnable::run);
    }
}
