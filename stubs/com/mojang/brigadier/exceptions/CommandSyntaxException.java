// Stand-in for Brigadier's CommandSyntaxException (plain stand-in host, see README): a command's refusal, carrying its message.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    private final Message message;

    public CommandSyntaxException(Message message) {
        super(message.getMessage(), null, false, false);
        this.message = message;
    }

    public CommandSyntaxException(String text) { this(() -> text); }

    public Message getRawMessage() { return message; }
}
