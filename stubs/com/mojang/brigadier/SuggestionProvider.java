// Stand-in for Brigadier's SuggestionProvider.
package com.mojang.brigadier;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public interface SuggestionProvider<S> {
    /**
     * Yields strings, not Brigadier's Suggestions.
     */
    CompletableFuture<List<String>> getSuggestions(CommandContext<S> context, SuggestionsBuilder builder)
            throws CommandSyntaxException;
}
