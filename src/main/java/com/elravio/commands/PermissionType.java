/*
 * Chooses how CommandsAPI.hasPermission combines a command's permissions: OR needs any, AND needs
 * all.
 */
package com.elravio.commands;

public enum PermissionType
{
    OR,
    AND
}
