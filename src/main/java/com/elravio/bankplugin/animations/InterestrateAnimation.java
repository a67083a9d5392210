/*
 * Shows the current interest settings on a sign. run() draws the waiting display, then schedules
 * the inner runnable as a repeating Bukkit task; cancelTask() cancels it by the stored task ID.
 * Each run reads InterestManager's static settings: playtime interest shows its cycle length and
 * rate, realtime interest shows the next payout time and rate, and otherwise the sign shows
 * waiting. Clicks have no effect.
 */
package com.elravio.bankplugin.animations;

import com.elravio.bankplugin.domain.BankSign;
import com.elravio.bankplugin.main.BankManager;
import com.elravio.bankplugin.main.Main;
import com.elravio.bankplugin.managers.BankSignsManager;
import com.elravio.bankplugin.managers.InterestManager;
import com.elravio.bankplugin.managers.MessageManager;

import org.bukkit.ChatColor;
import org.bukkit.block.Sign;
import org.bukkit.event.player.PlayerInteractEvent;

public class InterestrateAnimation implements IAnimation, Runnable {

    private final BankSignsManager manager;
    private final Main main;
    private final BankSign bankSign;
    private final Sign sign;
    /**
     * Set in startAnimation and used by stopAnimation to cancel the repeating task.
     */
    private int bukkitTaskID = 0;

    public InterestrateAnimation(BankSignsManager manager, Main main, BankSign bankSign, Sign sign) {
        this.manager = manager;
        this.main = main;
        this.bankSign = bankSign;
        this.sign = sign;
    }

    public void run() {
        setSignWaiting();
        startAnimation();
    }

    public void onClick(PlayerInteractEvent event) {
        //nothing is required here
    }

    public void cancelTask() {
        stopAnimation();
    }

    private void setSignWaiting() {
        sign.setLine(0, BankManager.getPrefix());
        sign.setLine(1, MessageManager.get("sign-display-waiting"));
        sign.setLine(2, "");
        sign.setLine(3, "");
        sign.update(true);
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            BankManager.Debug(this.getClass(), "run of " + bankSign.getLocation());

            // Playtime interest is checked first, so it is the one displayed when both modes are
            // enabled.
            if(InterestManager.playTimeInterest) {
                BankManager.Debug(this.getClass(), "playtime run " + bankSign.getLocation());
                sign.setLine(0, MessageManager.get("sign-display-every"));
                // Cycles of an hour or more are shown in hours with one decimal, e.g. 90 minutes
                // gives "1.5"; shorter ones, e.g. 45, are shown as whole minutes.
                if(InterestManager.playTimeCycleInMinutes >= 60) {
                    //display time in hours
                    sign.setLine(1, String.format("§3%.1f %s", InterestManager.playTimeCycleInMinutes / 60d, MessageManager.get("sign-display-hours")));
                }
                else {
                    //display time in minutes
                    sign.setLine(1, InterestManager.playTimeCycleInMinutes + " " + MessageManager.get("sign-display-minutes"));
                }
                sign.setLine(2, MessageManager.get("sign-display-in_game_time"));
                // Four decimals and a literal percent sign, e.g. a rate of 0.5 renders "0.5000 %".
                sign.setLine(3, String.format("§6§l%.4f %% ", InterestManager.playtimeInterestrate));
                sign.update(true);
            }
            else if(InterestManager.realTimeInterest) {
                BankManager.Debug(this.getClass(), "realtime run " + bankSign.getLocation());
                sign.setLine(0, BankManager.getPrefix());
                sign.setLine(1, MessageManager.get("sign-display-next-payout"));
                // Shows the next payout time in the default string form of the value returned by
                // getTime().
                sign.setLine(2, InterestManager.nextPayout.getTime().toString());
                sign.setLine(3, String.format("§6§l%.4f %%", InterestManager.realTimeInterestrate));
                sign.update(true);
            }
            else {
                // With neither interest mode enabled there is nothing to show, so the sign stays
                // on waiting.
                setSignWaiting();
            }
        }
    };

    private void startAnimation() {
        //if the sign is not placed correctly, send an error message and cancel execution
        if(!sign.isPlaced()) {
            BankManager.Log(ChatColor.RED + "A sign is not placed: " + bankSign.getLocation().toString());
            return;
        }

        // start the task
        bukkitTaskID = main.getServer().getScheduler().scheduleSyncRepeatingTask(main, runnable, 5, manager.getUpdateInterval());
    }

    private void stopAnimation() {
        // stop the task, using the id of the task stored in bukkitTaskID
        main.getServer().getScheduler().cancelTask(bukkitTaskID);
    }
}
