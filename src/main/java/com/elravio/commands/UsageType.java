/*
 * Sets which senders CommandsAPI.search accepts for a command; PLAYER_CONSOLE accepts both.
 */
package com.elravio.commands;

public enum UsageType
{
    CONSOLE,
    PLAYER,
    PLAYER_CONSOLE
}
