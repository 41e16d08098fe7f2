// Stand-in for the command library (Brigadier), not available here: only what the mod and the stand-in host call.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.StringReader;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message, StringReader reader) {
        super(reader == null ? message : message + " at position " + reader.getCursor() + ": "
                + reader.getString().substring(0, Math.min(reader.getCursor(), reader.getString().length())) + "<--[HERE]");
    }
}
