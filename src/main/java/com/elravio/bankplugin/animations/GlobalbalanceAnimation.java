/*
 * Shows the total balance of all bank accounts on a sign and how it changed since the previous
 * run. run() draws the waiting display and then schedules the inner runnable as a repeating Bukkit
 * task; cancelTask() cancels it through the stored task ID. Each run sums every account's balance,
 * then shows the previous total, the colored difference and the new total. If the database is
 * offline, the sign shows waiting.
 */
package com.elravio.bankplugin.animations;

import com.elravio.bankplugin.domain.BankSign;
import com.elravio.bankplugin.domain.Bankaccount;
import com.elravio.bankplugin.main.BankManager;
import com.elravio.bankplugin.main.Main;
import com.elravio.bankplugin.managers.BankSignsManager;
import com.elravio.bankplugin.managers.MessageManager;

import java.util.ArrayList;

import org.bukkit.block.Sign;
import org.bukkit.event.player.PlayerInteractEvent;

public class GlobalbalanceAnimation implements IAnimation, Runnable {

    private final BankSignsManager manager;
    private final Main main;
    private final BankSign bankSign;
    private final Sign sign;
    private int bukkitTaskID = 0;
    /**
     * Starts at 0, so on the first run the difference equals the whole total.
     */
    private double lastGlobalbalance = 0;

    public GlobalbalanceAnimation(BankSignsManager manager, Main main, BankSign bankSign, Sign sign) {
        this.manager = manager;
        this.main = main;
        this.bankSign = bankSign;
        this.sign = sign;
    }

    public void run() {
        // Draws the waiting text immediately, before the first scheduled run fills the sign.
        setSignWaiting();
        startAnimation();
    }

    public void onClick(PlayerInteractEvent event) {
        //do nothing, as no action on click is required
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

    Runnable animation = new Runnable() {
        @Override
        public void run() {
            BankManager.Debug(this.getClass(), "run of " + bankSign.getLocation());
            // if the database is currently offline, set the sign to waiting and exit this method
            if(!Main.db.isOnline()) {
                setSignWaiting();
                return;
            }

            BankManager.Debug(this.getClass(), "correct run of " + bankSign.getLocation());

            // calculate the globalbalance
            double globalbalance = 0;
            ArrayList<Bankaccount> bankaccounts = Main.db.getAllBankaccounts();
            for(Bankaccount bankaccount : bankaccounts) {
                globalbalance += bankaccount.Balance;
            }

            // calculate the difference between the old globalbalance and the new globalbalance
            double difference = globalbalance - lastGlobalbalance;

            sign.setLine(0, MessageManager.get("sign-display-globalbalance"));
            sign.setLine(1, Main.econ.format(lastGlobalbalance));
            if(difference == 0) {
                sign.setLine(2, "§7---");
            }
            else if (difference > 0){
                sign.setLine(2, "§2" + Main.econ.format(difference));
            }
            else {
                sign.setLine(2, "§4" + Main.econ.format(difference));
            }
            sign.setLine(3, Main.econ.format(globalbalance));

            sign.update(true);

            // Kept for the next run's difference.
            lastGlobalbalance = globalbalance;
        }
    };


    private void startAnimation() {
        BankManager.Debug(this.getClass(), "start animation of " + bankSign.getLocation());
        if(sign.isPlaced()) {
            // First run comes after 2 ticks, then repeats every update interval; unplaced signs
            // get no task.
            bukkitTaskID = main.getServer().getScheduler().scheduleSyncRepeatingTask(main, animation, 2, manager.getUpdateInterval());
        }
    }

    private void stopAnimation() {
        BankManager.Debug(this.getClass(), "stop animation of " + bankSign.getLocation());
        main.getServer().getScheduler().cancelTask(bukkitTaskID);
    }
}
