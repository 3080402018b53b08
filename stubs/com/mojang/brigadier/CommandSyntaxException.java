// Stand-in for Brigadier's CommandSyntaxException: a command that cannot be parsed or run.
package com.mojang.brigadier;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) { super(message); }
}
