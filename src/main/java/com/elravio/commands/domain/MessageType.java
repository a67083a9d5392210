/*
 * Defines each configurable message with its default text and an optional flag. The header and
 * format defaults hold the %...% placeholders that Util.generateHelpCommand fills in.
 */
package com.elravio.commands.domain;

public enum MessageType {
    /**
     * The embedded newline makes this header two lines, and HelpCommand counts those lines before
     * the command lines.
     */
    HELP_COMMAND_HEADER("%plugin-name% by %author%\nversion %plugin-version%", false),
    HELP_COMMAND_FORMAT("§6%command% %param-description% §8- %description%", false),
    NOT_ENOUGH_PERMISSION("You don't have enough permissions", false),
    INVALID_COMMAND("This command does not exist", false),
    COMMAND_IS_ONLY_FOR_CONSOLE("The command is not allowed for players to use", false),
    COMMAND_IS_ONLY_FOR_PLAYER("The command is not allowed to use in the console", false),

    /**
     * PREFIX is the only type marked optional.
     */
    PREFIX("DEFAULT_COMMAND", true);

    private String msg;
    private boolean optional;

    private MessageType(String standardMessage, boolean optional) {
        msg = standardMessage;
        this.optional = optional;
    }


    public String getMessage() {
        return msg;
    }

    public boolean isOptional() {
        return optional;
    }
}
