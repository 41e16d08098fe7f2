// Stand-in for the command library (Brigadier), not available here: only what the mod and the stand-in host call.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.HashMap;
import java.util.Map;

/** Holds the literal/argument tree and runs typed lines through it. */
public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>(null, null, s -> true);

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /**
     * Parses the line (without a leading slash) through the tree, honouring each node's
     * requirement, and runs the command of the node reached.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead()) {
            if (node != root) {
                if (reader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", reader);
                }
                reader.setCursor(reader.getCursor() + 1);
            }
            CommandNode<S> next = null;
            int start = reader.getCursor();
            // Children are tried in registration order, and the first usable argument child is
            // taken at once, with its parse error ending the command; Brigadier prefers a literal
            // that matches the next word and tries other branches before failing.
            for (CommandNode<S> child : node.getChildren()) {
                if (!child.canUse(source)) continue;
                reader.setCursor(start);
                if (child instanceof LiteralCommandNode<S> literal) {
                    if (literal.getLiteral().equals(reader.readUnquotedString())) {
                        next = child;
                        break;
                    }
                } else if (child instanceof ArgumentCommandNode<S, ?> argument) {
                    arguments.put(argument.getName(), argument.getType().parse(reader));
                    next = child;
                    break;
                }
            }
            if (next == null) {
                reader.setCursor(start);
                throw new CommandSyntaxException(node == root
                        ? "Unknown or incomplete command, see below for error"
                        : "Incorrect argument for command", reader);
            }
            node = next;
        }
        if (node == root || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command, see below for error", reader);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
