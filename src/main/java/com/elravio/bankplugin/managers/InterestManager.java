/*
 * Pays interest into bank accounts in one of two modes chosen by config. init reads the settings
 * and, when interest is enabled, registers a listener instance; all state is static and shared
 * between that setup and the listener. In realtime mode a repeating task checks every minute
 * whether the next payout time has passed, moves it on by one day and credits every account
 * through bankSystem.interest. In playtime mode join times are kept per player, and on quit the
 * whole cycles played are compounded into interest added to each of that player's accounts along
 * with an interest transaction.
 */
package com.elravio.bankplugin.managers;

import com.elravio.bankplugin.domain.Bankaccount;
import com.elravio.bankplugin.domain.Transaction;
import com.elravio.bankplugin.main.BankManager;
import com.elravio.bankplugin.main.Main;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class InterestManager implements Listener {
    /**
     * Player to join time in milliseconds; filled at init for online players and on join, emptied
     * on quit.
     */
    private static final HashMap<Player, Long> joinTime = new HashMap<>();

    /**
     * playTimeInterest and realTimeInterest are set only from "interest-type", so at most one of
     * them is true.
     */
    public static Boolean playTimeInterest = false;
    public static int playTimeCycleInMinutes = 0;

    public static double playtimeInterestrate = 0;
    public static boolean isEnabled = false;

    public static Boolean realTimeInterest = false;
    /**
     * Set once during setup to tomorrow at the configured time and moved one day ahead after each
     * payout.
     */
    public static Calendar nextPayout = null;
    public static double realTimeInterestrate = 0;

    public static void init() {
        BankManager.Log(ChatColor.YELLOW + "initialize InterestManager");
        setConfigValues();
        initialize();
    }

    private static void setConfigValues() {
        try {
            // A value that is not a Boolean, or a null unboxed into the primitive, throws and
            // leaves both mode flags false.
            isEnabled = (Boolean) ConfigManager.getValue("enable-interest");

            if(!isEnabled) {
                BankManager.Log(ChatColor.YELLOW + "Interest is disabled");
                return;
            }
            String value = Objects.requireNonNull(ConfigManager.getValue("interest-type")).toString();
            if(value.equalsIgnoreCase("playtime")) {
                playTimeInterest = true;
            } else if (value.equalsIgnoreCase("realtime")) {
                realTimeInterest = true;
            } else {
                // An unknown type lands in the catch with isEnabled still true, so the listener is
                // registered but both handlers return at once.
                throw new Exception();
            }

        } catch (Exception e) {
            BankManager.Log(ChatColor.DARK_RED + "CONFIG_ERROR: Error while trying to convert InterestType! Value have to be playtime or realtime! Disabled interest!");
        }
        if(realTimeInterest) {
            int hour, minute;
            try {
                String input = Objects.requireNonNull(ConfigManager.getValue("realtime-fixedtime")).toString();

                BankManager.Log(input);

                if(input.equalsIgnoreCase("midnight")) {
                    hour = 23;
                    minute = 59;
                } else {
                    // "8:30" gives 8 and 30; "8" has no second part and falls back to 23:59.
                    // Ranges are not checked, and the lenient calendar rolls 25:00 into 01:00 of
                    // the following day.
                    String[] values = input.split(":");
                    hour = Integer.parseInt(values[0]);
                    minute = Integer.parseInt(values[1]);
                }
            } catch(Exception e) {
                e.printStackTrace();
                BankManager.Log(ChatColor.DARK_RED + "CONFIG_ERROR: Error while trying to get realtime-fixedtime! Value have to be in format hh:mm without PM/AM! Set to default value: midnight");
                hour = 23;
                minute = 59;
            }

            Calendar now = new GregorianCalendar();

            BankManager.Debug(InterestManager.class, "current time: " + now.getTime().toString());
            // The payout is always set for tomorrow, even when today's time has not yet passed;
            // day overflow rolls into the next month, e.g. on Jan 31 with 23:59 it becomes Feb 1
            // 23:59.
            Calendar calendar = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH),
                    now.get(Calendar.DAY_OF_MONTH) + 1, hour, minute );
            BankManager.Debug(InterestManager.class, "set nextpayout to: " + calendar.getTime().toString());

            nextPayout = calendar;

            // The task is started before the rate is read below, but its first run comes a minute
            // later, after this setup has finished.
            startRealTimeChecking();

            try {
                realTimeInterestrate = Double.parseDouble(Objects.requireNonNull(ConfigManager.getValue("realtime-interestrate")).toString());
            } catch (Exception e) {
                BankManager.Log(ChatColor.DARK_RED + "CONFIG_ERROR: Error while trying to get realtime-interestrate! Value have to be a double value! Set to default value: 0.2");
                realTimeInterestrate = 0.2;
            }
        } else if(playTimeInterest) {
            try {
                playTimeCycleInMinutes = Integer.parseInt(Objects.requireNonNull(ConfigManager.getValue("playtime-circle")).toString());
            } catch (NumberFormatException ex) {
                BankManager.Log(ChatColor.DARK_RED + "CONFIG_ERROR: Error while trying to convert playtime-circle to integer! Value have to be an integer! Set to default value: 60");
                playTimeCycleInMinutes = 60;
            } catch (Exception e) {
                BankManager.Log(ChatColor.DARK_RED + "CONFIG_ERROR: Error while trying to convert playtime-circle! Please use a valid value like 60! Set to default value: 60");
                playTimeCycleInMinutes = 60;
            }

            try {
                playtimeInterestrate = Double.parseDouble(Objects.requireNonNull(ConfigManager.getValue("playtime-interestrate")).toString());
            } catch (Exception ex) {
                BankManager.Log(ChatColor.DARK_RED + "CONFIG_ERROR: Error while trying to convert playtime-interestrate to double! Value have to be a double like 0.1 or 1.5! Set to default value: 0.05 %");
                playtimeInterestrate = 0.05;
            }
        }
    }

    private static void initialize() {
        if(!isEnabled) {
            return;

        }
        Main.getInstance().getServer().getPluginManager().registerEvents(new InterestManager(), Main.getInstance());

        if(playTimeInterest) {
            Collection<? extends Player> players = Bukkit.getOnlinePlayers();
            for(Player player : players) {
                joinTime.put(player.getPlayer(), System.currentTimeMillis());
            }
        }
    }

    private static void startRealTimeChecking() {

        // 20 * 60 ticks is a 60-second delay and period, so a payout happens within about a minute
        // after the set time.
        Main.getInstance().getServer().getScheduler().scheduleSyncRepeatingTask(Main.getInstance(), new Runnable() {
            @Override
            public void run() {


                Calendar calendar = new GregorianCalendar();
                BankManager.Debug(getClass(), "next payout: " + nextPayout.getTime().toString());
                BankManager.Debug(getClass(), "current time: " + calendar.getTime().toString());
                if(nextPayout.before(calendar)) {
                    BankManager.Debug(getClass(), "payout realtime");
                    nextPayout.add(Calendar.DAY_OF_MONTH, 1);
                    ArrayList<Bankaccount> bankaccounts = Main.db.getAllBankaccounts();
                    for(Bankaccount bankaccount : bankaccounts) {
                        double balance = bankaccount.Balance;
                        // Rounded to cents: balance 1500 at rate 0.2 gives 1500 * 0.002 = 3.00.
                        // Only amounts above 0.01 are paid.
                        double interest = Math.round(balance * (realTimeInterestrate / 100) * 100) / 100.0;

                        if(interest > 0.01) {
                            try {
                                // A failure on one account is logged and the loop goes on with the
                                // rest.
                                Main.bankSystem.interest(bankaccount, interest);
                            } catch (Exception e) {
                                BankManager.Log(e.getMessage());
                                BankManager.Debug(getClass(), e.getMessage());
                            }

                        }
                    }
                }
            }
        }, 20L * 60L, 20L * 60L);
    }



    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        if(!playTimeInterest) return;
        synchronized (joinTime) {
            joinTime.put(event.getPlayer(), System.currentTimeMillis());
        }
    }

    @EventHandler
    public void onLeave(PlayerQuitEvent event) {
        if(!playTimeInterest) return;
        // With the database offline the join time is dropped here, so the check below returns and
        // no interest is paid for that session.
        if(!Main.db.isOnline()) {
            joinTime.remove(event.getPlayer());
        }
        long leaveMilli = System.currentTimeMillis();
        long joinMilli = 0;
        synchronized (joinTime) {
            if(!joinTime.containsKey(event.getPlayer())) {
                return;
            }
            joinMilli = joinTime.remove(event.getPlayer());
        }

        long difference = leaveMilli - joinMilli;
        BankManager.Debug(this.getClass(), "difference: " + difference);

        // Counts whole cycles only: 150 minutes played with 60-minute cycles gives 2.5, cut to 2.
        int cycles = (int) ((double) difference / (playTimeCycleInMinutes * 60 * 1000));
        BankManager.Debug(this.getClass(), "circles: " + cycles);
        BankManager.Debug(this.getClass(), "Interestrate: " + (playtimeInterestrate / 100));

        ArrayList<Bankaccount> bankaccounts = Main.db.getBankAccountsFromPlayer(event.getPlayer());

        for(Bankaccount bankaccount : bankaccounts) {
            BankManager.Debug(this.getClass(), "---");
            BankManager.Debug(this.getClass(), "bankacccount:  " + bankaccount.Decription);
            BankManager.Debug(this.getClass(), "balance: " + bankaccount.Balance);
            double balance = bankaccount.Balance;
            // The rate is a percent, compounded over the whole cycles played. For balance 1000,
            // rate 0.05 and 2 cycles: 1000 * (1.0005^2 - 1) = 1.00025, which rounds to 1.00. With
            // 0 cycles the interest is 0.
            double interest = Math.round(balance * (Math.pow( (1.0 + playtimeInterestrate / 100), cycles) - 1) * 100) / 100.0;
            BankManager.Debug(this.getClass(), String.format("interest: %.2f", interest));

            // 0.01 itself is skipped: balance 10 at rate 0.05 for one cycle gives 0.005, which
            // rounds to 0.01 and is not paid.
            if(interest > 0.01) {
                // The balance change and the transaction record are made by two separate calls.
                Main.db.addBalanceToBankaccount(bankaccount, interest);
                Transaction.createNewInterestTransaction(bankaccount, interest);
            } else {
                BankManager.Debug(this.getClass(), String.format("interest is too low %.6f", interest));
            }
        }
    }
}
