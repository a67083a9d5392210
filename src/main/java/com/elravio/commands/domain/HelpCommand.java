package com.elravio.commands.domain;

import com.elravio.commands.Command;
import com.elravio.commands.CommandsAPI;
import com.elravio.commands.Event;
import com.elravio.commands.Util;

import java.util.List;
import java.util.Map;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

/**
 * messageToSend and commandEntries are rebuilt on every execute, so the listing follows the
 * current commands and permissions.
 */
public class HelpCommand extends Command {
    public String messageToSend;
    public List<Map.Entry<String, Command>> commandEntries;
    public boolean test;

    public HelpCommand() {
        this.command = "help";
    }

    @Override
    public void execute(Event event) {
        // GENERATE THE MESSAGE
        HelpCommand command = (HelpCommand) Util.generateHelpCommand(event.getAPI(), null, event.getPlayer());
        messageToSend = command.messageToSend;
        commandEntries = command.commandEntries;
        test  = command.test;

        // Clickable lines are used only when the lines after the header match commandEntries
        // one-to-one. Otherwise the pairing would drift, so plain text is sent. For example, a
        // 2-line header with 3 entries needs 5 lines.
        if(event.getAPI().isChatClickEvent() && !test && commandEntries.size() == messageToSend.split("\n").length - additionalLines(event.getAPI())) {
            String[] commands = messageToSend.split("\n");
            TextComponent msg;
            int index;

            // Header lines go out as plain text; index ends on the first command line.
            for(index = 0; index < additionalLines(event.getAPI()); index++) {
                if(!test) event.getPlayer().sendMessage(commands[index]);
            }

            TextComponent hoverText;
            for(Map.Entry<String, Command> entry : commandEntries) {
                msg = new TextComponent(commands[index]);

                hoverText = new TextComponent(entry.getValue().description);
                msg.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new TextComponent[]{hoverText}));
                // Commands that take arguments are only suggested, with the argument description
                // appended for editing. All others run on click.
                if(entry.getValue().isEnableArguments()) msg.setClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, entry.getKey() + " " + entry.getValue().argumentsDescription));
                else msg.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, entry.getKey()));


                event.getPlayer().spigot().sendMessage(msg);

                index++;
            }
        }
        else {
            Util.msgPlayer(event, messageToSend);
        }
    }

    /**
     * Counts lines in the raw header. This assumes placeholder values add no line breaks.
     */
    private int additionalLines(CommandsAPI api) {
        String msg = api.getCustomMessages().get(MessageType.HELP_COMMAND_HEADER);
        String[] splits = msg.split("\n");
        return splits.length;
    }
}
