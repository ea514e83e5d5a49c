// Stand-in for DataFixerUpper: the type references that a fixer rewrites.
package com.mojang.datafixers;

public interface DSL {
    interface TypeReference {
        String typeName();
    }
}
