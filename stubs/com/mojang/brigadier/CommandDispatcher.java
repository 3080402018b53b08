// Stand-in for Brigadier's CommandDispatcher: runs and completes space-separated commands.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.List;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) { roots.add(command); }

    public int execute(String input, S source) throws CommandSyntaxException {
        CommandContext<S> context = new CommandContext<>(source);
        ArgumentBuilder<S, ?> node = null;
        for (String word : input.split(" ")) {
            node = child(node == null ? roots : node.children, word, context);
        }
        if (node.command == null) throw new CommandSyntaxException("Incomplete command: " + input);
        return node.command.run(context);
    }

    // The suggestions for the last, unfinished word.
    public List<String> complete(String input, S source) throws CommandSyntaxException {
        CommandContext<S> context = new CommandContext<>(source);
        String[] words = input.split(" ", -1);
        List<ArgumentBuilder<S, ?>> nodes = roots;
        for (int i = 0; i < words.length - 1; i++) {
            nodes = child(nodes, words[i], context).children;
        }
        List<String> suggestions = new ArrayList<>();
        for (ArgumentBuilder<S, ?> node : nodes) {
            if (node.requirement.test(source)) suggestions.addAll(node.suggest(context));
        }
        suggestions.removeIf(suggestion -> !suggestion.startsWith(words[words.length - 1]));
        return suggestions;
    }

    private ArgumentBuilder<S, ?> child(List<ArgumentBuilder<S, ?>> nodes, String word, CommandContext<S> context)
            throws CommandSyntaxException {
        for (ArgumentBuilder<S, ?> node : nodes) {
            // Takes the first node that passes; Brigadier tries every matching branch and prefers
            // a matched literal, so here registration order decides.
            if (node.requirement.test(context.getSource()) && node.accept(word, context)) return node;
        }
        throw new CommandSyntaxException("Unknown or incomplete command at '" + word + "'");
    }
}
