/*
 * Root command whose name is the label. Running it replies with the plugin's author list, or a
 * fixed text in test mode, through Util.msgPlayer so any configured prefix is added.
 */
package com.elravio.commands.domain;

import com.elravio.commands.Command;
import com.elravio.commands.Event;
import com.elravio.commands.Util;

import org.bukkit.plugin.Plugin;

public class BaseCommand extends Command{

    private final Plugin plugin;
    private final boolean test;


    public BaseCommand(String label, boolean test, Plugin plugin) {
        this.plugin = plugin;
        this.test = test;
        this.command = label;
    }

    @Override
    public void execute(Event event) {
        if(test) Util.msgPlayer(event, "plugin by sample-author");
        else Util.msgPlayer(event, String.join(", ", plugin.getDescription().getAuthors()));
    }


}
