// Stand-in for Brigadier's Command: what a command node runs.
package com.mojang.brigadier;

public interface Command<S> {
    int run(CommandContext<S> context) throws CommandSyntaxException;
}
