/*
 * Contract for sign animations: run starts them, onClick handles clicks, cancelTask stops them.
 */
package com.elravio.bankplugin.animations;

import org.bukkit.event.player.PlayerInteractEvent;

public interface IAnimation extends Runnable {
    void onClick(PlayerInteractEvent event);

    void cancelTask();
}
