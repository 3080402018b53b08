// Stand-in for Brigadier's LiteralArgumentBuilder: a fixed word.
package com.mojang.brigadier;

import java.util.List;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    /**
     * Public here; Brigadier's is protected, behind literal().
     */
    public LiteralArgumentBuilder(String literal) { this.literal = literal; }

    boolean accept(String word, CommandContext<S> context) { return literal.equals(word); }

    List<String> suggest(CommandContext<S> context) { return List.of(literal); }
}
