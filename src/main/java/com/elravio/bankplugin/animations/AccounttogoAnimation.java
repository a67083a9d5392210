/*
 * Drives a bank sign that shows account details. It either rotates through every account of the
 * player who last clicked it (dynamic mode) or shows one account picked from a chooser GUI (static
 * mode). run() schedules the inner animation runnable as a repeating Bukkit task, and cancelTask()
 * stops that task. A click or an account choice also calls the runnable directly, so the sign
 * redraws at once instead of waiting for the next period. When no account can be resolved, the
 * sign falls back to a waiting display.
 */
package com.elravio.bankplugin.animations;

import com.elravio.bankplugin.domain.BankSign;
import com.elravio.bankplugin.domain.Bankaccount;
import com.elravio.bankplugin.guis.ChooseBankAccountGUI;
import com.elravio.bankplugin.guis.IChooseBankaccountAbleInventory;
import com.elravio.bankplugin.main.BankManager;
import com.elravio.bankplugin.main.Main;
import com.elravio.bankplugin.managers.BankSignsManager;

import java.util.ArrayList;

import org.bukkit.block.Sign;
import org.bukkit.event.player.PlayerInteractEvent;

public class AccounttogoAnimation implements IAnimation, Runnable, IChooseBankaccountAbleInventory {

    private final BankSignsManager manager;
    private final Main main;
    private final BankSign bankSign;
    private final Sign sign;
    /**
     * ID returned by the scheduler in startAnimation; stopAnimation cancels the task through it.
     */
    private int bukkitTaskID = 0;

    public AccounttogoAnimation(BankSignsManager manager, Main main, BankSign bankSign, Sign sign) {
        this.manager = manager;
        this.main = main;
        this.bankSign = bankSign;
        this.sign = sign;
    }

    public void run() {
        startAnimation();
    }

    public void onClick(PlayerInteractEvent event) {
        // Private signs ignore clicks from anyone who is not the owner.
        if(bankSign.permissions == BankSign.Permissions.PRIVATE && !event.getPlayer().equals(bankSign.getOwner())) {
            return;
        }

        if(bankSign.mode == BankSign.Mode.STATIC) {
            // Passes this object as the callback, so the GUI's selection arrives in
            // choseBankaccount.
            new ChooseBankAccountGUI(event.getPlayer(), this, false);
        }
        else if(bankSign.mode == BankSign.Mode.DYNAMIC) {
            // Dynamic signs follow whoever clicked last; the next run lists that player's
            // accounts.
            bankSign.currentPlayerUUID = event.getPlayer().getUniqueId().toString();
        }

        // Redraws immediately instead of waiting for the next scheduled run.
        this.animation.run();
    }

    public void cancelTask() {
        stopAnimation();
    }

    Runnable animation = new Runnable() {
        // Survives between runs, so each tick advances one account in dynamic mode.
        int currentIndex = 0;

        @Override
        public void run() {
            BankManager.Debug(this.getClass(), "run of " + bankSign.getLocation());
            // Neither mode can draw without its subject, so both guards switch to the waiting
            // display and stop.
            if(bankSign.mode == BankSign.Mode.DYNAMIC && bankSign.getCurrentPlayer() == null) {
                setSignToWaiting();
                return;
            }
            if(bankSign.mode == BankSign.Mode.STATIC && (bankSign.currentBankaccount == null || Main.db.getBankaccountByID(bankSign.currentBankaccount) == null)) {
                setSignToWaiting();
                return;
            }

            sign.update();
            BankManager.Debug(this.getClass(), "correct run of " + bankSign.getLocation());
            if(bankSign.mode == BankSign.Mode.DYNAMIC) {
                // mode is dynamic
                // switch through the accounts
                ArrayList<Bankaccount> bankaccounts = Main.db.getBankAccountsFromPlayer(bankSign.currentPlayerUUID, true);
                if(bankaccounts.size() == 0) {
                    setSignToWaiting();
                    return;
                }
                // Clamps the index if the player's account list shrank since the last run,
                // avoiding an out-of-range get.
                if(currentIndex > bankaccounts.size()-1)
                    currentIndex = bankaccounts.size()-1;
                Bankaccount currentAccount = bankaccounts.get(currentIndex);
                // Shows position and count, e.g. index 1 of 3 accounts renders "2/3".
                sign.setLine(0, String.format("§2%s/%s", currentIndex+1, bankaccounts.size()));
                sign.setLine(1, currentAccount.getOwner().getName());
                sign.setLine(2, Main.econ.format(currentAccount.Balance));
                sign.setLine(3, "§6" + currentAccount.Decription);
                sign.update(true);
                // Advances and wraps, so with 3 accounts the order is 0, 1, 2, 0, and so on.
                ++currentIndex;
                if (currentIndex >= bankaccounts.size())
                    currentIndex = 0;
            }
            else if (bankSign.mode == BankSign.Mode.STATIC) {
                Bankaccount currentAccount = Main.db.getBankaccountByID(bankSign.currentBankaccount);
                if(currentAccount == null) {
                    setSignToWaiting();
                    return;
                }
                if(currentAccount.Decription.length() > 16) {
                    StringBuilder firstLine = new StringBuilder();
                    StringBuilder secondLine = new StringBuilder();

                    for(int i = 0;i < 16;i++) {
                        firstLine.append(currentAccount.Decription.toCharArray()[i]);
                    }

                    for(int i = 16;i < 32;i++) {
                        // Stops early when the description ends before character 32, e.g. at 20
                        // characters for a 20-character text.
                        if(i >= currentAccount.Decription.length())
                            break;
                        secondLine.append(currentAccount.Decription.toCharArray()[i]);
                    }

                    sign.setLine(0, "§6" + firstLine.toString());
                    sign.setLine(1, "§6" + secondLine.toString());
                }
                else {
                    sign.setLine(0, "§6" + currentAccount.Decription);
                    sign.setLine(1, "");
                }
                sign.setLine(2, currentAccount.getOwner().getName());
                sign.setLine(3, Main.econ.format(currentAccount.Balance));
                sign.update(true);
            }
        }
    };

    private void setSignToWaiting() {
        sign.setLine(0, BankManager.getPrefix());
        sign.setLine(1, "§6waiting...");
        sign.setLine(2, "");
        sign.setLine(3, "");
        sign.update(true);
    }

    private void startAnimation() {
        BankManager.Debug(getClass(), "start animation of " + bankSign.getLocation());
        // if the sign is not placed, do not start an animation
        if(!sign.isPlaced())
            return;

        // First run comes after 5 ticks, then repeats every manager.getUpdateInterval() ticks;
        // nothing is scheduled for an unplaced sign.
        bukkitTaskID = main.getServer().getScheduler().scheduleSyncRepeatingTask(main, animation, 5, manager.getUpdateInterval());
    }

    private void stopAnimation() {
        BankManager.Debug(getClass(), "stop animation of " + bankSign.getLocation());
        main.getServer().getScheduler().cancelTask(bukkitTaskID);
    }

    public void StartChooseBankaccountInventory() {
        //not implemented
    }

    /**
     * Called by the chooser GUI. It stores the chosen account ID, closes the account owner's
     * inventory, redraws at once and writes the sign configuration to file so the choice persists.
     */
    public void choseBankaccount(Bankaccount bankaccount) {
        bankSign.currentBankaccount = bankaccount.AccountID;
        bankaccount.getOwner().getPlayer().closeInventory();

        animation.run();

        BankSignsManager.exportSignsToFile();
    }
}
