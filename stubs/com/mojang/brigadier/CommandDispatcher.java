// Stand-in for Brigadier's CommandDispatcher: keeps the command tree, parses a command line along it, checks each
// node's requirement, reads the arguments and runs the command; also suggests values for the last word.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    /**
     * Keeps and returns the builder itself, whereas Brigadier builds and returns a
     * LiteralCommandNode.
     */
    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
        return command;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        List<ArgumentBuilder<S, ?>> children = roots;
        ArgumentBuilder<S, ?> node = null;
        // Splits on spaces only, so each argument is one word, unlike Brigadier's StringReader
        // parsing, which allows quoted or greedy arguments.
        for (String word : input.trim().split(" +")) {
            node = step(children, word, source, arguments);
            children = node.getArguments();
        }
        if (node == null || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /** Suggestions for the last word of the input (the part after the last space). */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) throws CommandSyntaxException {
        String[] words = input.split(" ", -1);
        Map<String, Object> arguments = new HashMap<>();
        List<ArgumentBuilder<S, ?>> children = roots;
        for (int i = 0; i < words.length - 1; i++) {
            children = step(children, words[i], source, arguments).getArguments();
        }
        String partial = words[words.length - 1];
        List<String> found = new ArrayList<>();
        for (ArgumentBuilder<S, ?> child : children) {
            if (!child.getRequirement().test(source)) continue;
            if (child instanceof LiteralArgumentBuilder<?> literal) {
                if (literal.getLiteral().startsWith(partial)) found.add(literal.getLiteral());
            } else if (child instanceof RequiredArgumentBuilder<?, ?> && suggestions(child) != null) {
                found.addAll(suggestions(child)
                        .getSuggestions(new CommandContext<>(source, arguments), new SuggestionsBuilder())
                        .join().getList());
            }
        }
        return CompletableFuture.completedFuture(new Suggestions(found));
    }

    @SuppressWarnings("unchecked")
    private SuggestionProvider<S> suggestions(ArgumentBuilder<S, ?> argument) {
        return ((RequiredArgumentBuilder<S, ?>) argument).getSuggestionsProvider();
    }

    /** Finds the child that takes this word: a literal first, then an argument that parses it. */
    private ArgumentBuilder<S, ?> step(List<ArgumentBuilder<S, ?>> children, String word, S source,
                                       Map<String, Object> arguments) throws CommandSyntaxException {
        CommandSyntaxException argumentError = null;
        for (ArgumentBuilder<S, ?> child : children) {
            if (!child.getRequirement().test(source)) continue;
            if (child instanceof LiteralArgumentBuilder<?> literal) {
                if (literal.getLiteral().equals(word)) return child;
            } else if (child instanceof RequiredArgumentBuilder<?, ?> argument) {
                try {
                    arguments.put(argument.getName(), argument.getType().parse(word));
                    return child;
                } catch (CommandSyntaxException e) {
                    argumentError = e;
                }
            }
        }
        if (argumentError != null) throw argumentError;
        throw new CommandSyntaxException("Unknown or incomplete command at '" + word + "'");
    }
}
