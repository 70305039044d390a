// Stand-in for Brigadier's CommandDispatcher (plain stand-in host, see README): registers command trees and runs a
// space-separated input line against them, trying literals first, then arguments.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class CommandDispatcher<S> {
    private final List<LiteralArgumentBuilder<S>> roots = new ArrayList<>();
    /** The first argument that failed to parse on the way, reported when no branch matches. */
    private CommandSyntaxException parseError;

    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        // A root with the same literal is replaced here; Brigadier instead merges the new node's
        // children into the existing node.
        roots.removeIf(r -> r.getLiteral().equals(command.getLiteral()));
        roots.add(command);
        return command;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        // Input is split on whitespace, so no argument can hold a space, unlike Brigadier's quoted
        // and greedy string arguments.
        String[] words = input.trim().split("\\s+");
        Map<String, Object> arguments = new HashMap<>();
        parseError = null;
        for (LiteralArgumentBuilder<S> root : roots) {
            if (!root.getLiteral().equals(words[0])) continue;
            Command<S> command = walk(root, words, 1, arguments);
            if (command != null) return command.run(new CommandContext<>(source, arguments));
            if (parseError != null) throw parseError;
        }
        throw new CommandSyntaxException("Unknown or incomplete command: " + input);
    }

    private Command<S> walk(ArgumentBuilder<S, ?> node, String[] words, int at, Map<String, Object> arguments) throws CommandSyntaxException {
        if (at == words.length) return node.getCommand();
        for (ArgumentBuilder<S, ?> child : node.getChildren()) {
            if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(words[at])) {
                Command<S> found = walk(child, words, at + 1, arguments);
                if (found != null) return found;
            }
        }
        for (ArgumentBuilder<S, ?> child : node.getChildren()) {
            if (!(child instanceof RequiredArgumentBuilder<?, ?> argument)) continue;
            try {
                arguments.put(argument.getName(), argument.getType().parse(words[at]));
            } catch (CommandSyntaxException e) {
                if (parseError == null) parseError = e;
                continue;
            }
            Command<S> found = walk(child, words, at + 1, arguments);
            if (found != null) return found;
            arguments.remove(argument.getName());
        }
        return null;
    }
}
