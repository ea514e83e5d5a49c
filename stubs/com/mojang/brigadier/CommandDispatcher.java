// Stand-in for Brigadier: the command tree; runs the command that a typed line names.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        LiteralArgumentBuilder<S> node = root;
        int cursor = 0;
        // Only literal words split on single spaces are matched here; Brigadier also parses
        // argument nodes and follows redirects.
        for (String word : input.split(" ", -1)) {
            LiteralArgumentBuilder<S> parent = node;
            node = parent.children.stream().filter(child -> child.literal.equals(word)).findFirst().orElse(null);
            if (node == null) {
                throw new CommandSyntaxException(parent == root ? "Unknown command" : "Incorrect argument for command",
                        input, cursor);
            }
            cursor += word.length() + 1;
        }
        if (node.command == null) {
            throw new CommandSyntaxException("Unknown command", input, input.length());
        }
        return node.command.run(new CommandContext<>(source));
    }
}
