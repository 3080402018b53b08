// Stand-in for Brigadier's ArgumentBuilder, which here is also the node of the command tree.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    final List<ArgumentBuilder<S, ?>> children = new ArrayList<>();
    Predicate<S> requirement = source -> true;
    Command<S> command;

    public T then(ArgumentBuilder<S, ?> child) {
        children.add(child);
        return self();
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return self();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return self();
    }

    @SuppressWarnings("unchecked")
    private T self() { return (T) this; }

    // Whether this node takes the word, putting what an argument parses into the context.
    abstract boolean accept(String word, CommandContext<S> context) throws CommandSyntaxException;

    abstract List<String> suggest(CommandContext<S> context) throws CommandSyntaxException;
}
