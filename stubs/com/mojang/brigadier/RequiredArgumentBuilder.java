// Stand-in for Brigadier's RequiredArgumentBuilder: a named argument of one word.
package com.mojang.brigadier;

import com.mojang.brigadier.arguments.ArgumentType;

import java.util.List;

public class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S, RequiredArgumentBuilder<S, T>> {
    private final String name;
    private final ArgumentType<T> type;
    private SuggestionProvider<S> suggestions;

    public RequiredArgumentBuilder(String name, ArgumentType<T> type) {
        this.name = name;
        this.type = type;
    }

    public RequiredArgumentBuilder<S, T> suggests(SuggestionProvider<S> provider) {
        suggestions = provider;
        return this;
    }

    boolean accept(String word, CommandContext<S> context) throws CommandSyntaxException {
        // A parse error escapes the whole command; Brigadier would note it and try sibling nodes.
        context.arguments.put(name, type.parse(word));
        return true;
    }

    List<String> suggest(CommandContext<S> context) throws CommandSyntaxException {
        return suggestions == null ? List.of() : suggestions.getSuggestions(context, new SuggestionsBuilder()).join();
    }
}
