/*
 * Keeps bank accounts and transactions in two synchronized in-memory lists and mirrors them to two
 * pretty-printed JSON files in a Local folder inside the plugin's data folder. Construction,
 * connect and isOnline all create any missing folder or file and then re-read both files,
 * replacing the lists with what is on disk. Queries stream over a list under its lock and return
 * new lists. Every change edits the stored objects in place and then rewrites both whole files
 * through save.
 */
package com.elravio.bankplugin.database;

import com.elravio.bankplugin.domain.Bankaccount;
import com.elravio.bankplugin.domain.Transaction;
import com.elravio.bankplugin.main.BankManager;
import com.elravio.bankplugin.main.Main;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class FileDataManager implements IDbDataManager {
    /**
     * The lists are synchronized per call. Loops and streams over them also lock the list object
     * itself so they can't see a half-finished change. Where locks nest they are taken in the order
     * bankaccounts, this, transactions, so the file import and export run with bankaccounts locked.
     */
    private final List<Bankaccount> bankaccounts = Collections.synchronizedList(new ArrayList<>());
    private final List<Transaction> transactions = Collections.synchronizedList(new ArrayList<>());
    private final Gson gson;
    private final File savingDirectory;
    private final File bankaccountJson;
    private final File transactionJson;
    private Boolean online = false;

    public FileDataManager() {
        // Only fields marked @Expose are read or written, which is why the container fields carry
        // it; nulls are written out rather than left out.
        gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().serializeNulls().create();
        savingDirectory = new File(Main.getInstance().getDataFolder(), "Local");
        bankaccountJson = new File(savingDirectory, "bankaccounts.json");
        transactionJson = new File(savingDirectory, "transactions.json");
        // connect already imports through testConnection, and isOnline runs testConnection again.
        // Each pass clears and refills the lists, so the end state is the file contents.
        if (connect()) {
            if (isOnline()) {
                importAll();
            }
        }
    }

    @Override
    public Boolean connect() {
        testConnection();
        return online;
    }

    @Override
    public Boolean isOnline() {
        testConnection();
        return online;
    }

    private void testConnection() {
        try {
            // mkdir makes only the Local folder, not missing parents. If the data folder is
            // absent, createNewFile throws, the catch runs, and online becomes false.
            if (!savingDirectory.exists()) {
                if (savingDirectory.mkdir()) {
                    BankManager.Debug(this.getClass(), "Successfully created saving directory");
                }
            }
            if (!bankaccountJson.exists()) {
                if (bankaccountJson.createNewFile()) {
                    BankManager.Debug(this.getClass(), "Successfully created bankaccount.json");
                }
            }
            if (!transactionJson.exists()) {
                if (transactionJson.createNewFile()) {
                    BankManager.Debug(this.getClass(), "Successfully created transaction.json");
                }
            }
            // importAll catches its own errors, so a corrupt file still leaves online true.
            online = true;
            //only import if there was success creating the files
            synchronized (bankaccounts) {
                importAll();
            }
        } catch (Exception e) {
            BankManager.Log(ChatColor.RED + "Error occured while trying to get connection to filedbsystem: " + e.getMessage());
            online = false;
        }
    }

    //root object of the json files
    static class BankaccountContainer {
        @Expose
        public List<Bankaccount> bankaccounts = new ArrayList<>();
    }

    static class TransactionContainer {
        @Expose
        public List<Transaction> transactions = new ArrayList<>();
    }

    /**
     * Reads each file whole and parses it into its container. A list is replaced only after a
     * parse succeeds, so an unreadable or malformed file leaves the current in-memory list as it
     * was.
     */
    private synchronized void importAll() {

        StringBuilder json = new StringBuilder();
        BufferedReader reader = null;

        // A break leaves the accounts and goes on with the transactions.
        accounts:
        try {
            reader = new BufferedReader(new FileReader(bankaccountJson));
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined without newlines, so line breaks do not count toward the
                // 20-character check below. A freshly created file gives 0 characters and is
                // skipped.
                json.append(line);
            }
            if (json.toString().length() <= 20) {
                break accounts; // File is empty or holds almost nothing
            }

            // Malformed JSON throws here and is logged by the catch; clear has not run yet, so no
            // accounts are lost.
            BankaccountContainer container = gson.fromJson(json.toString(), BankaccountContainer.class);
            if (container == null || container.bankaccounts == null) {
                break accounts;
            }

            // Entries that are null or have no AccountID are logged and dropped; all others are
            // kept in file order.
            bankaccounts.clear();
            for (Bankaccount bankaccount : container.bankaccounts) {
                if (bankaccount == null || bankaccount.AccountID == null) {
                    BankManager.Log(ChatColor.RED + "One Bankaccount is invalid!");
                    continue;
                }
                bankaccounts.add(bankaccount);
            }

        } catch (Exception e) {
            BankManager.Log(ChatColor.RED + "Error occured while trying to import bankaccounts from localdbsystem: " + e.getMessage());
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (Exception e) {
                e.printStackTrace(BankManager.getPrintWriterForDebug());
            }
        }
        // The first reader is already closed by the finally above, so the variable can be reused.
        json = new StringBuilder();
        try {
            reader = new BufferedReader(new FileReader(transactionJson));
            String line;
            while ((line = reader.readLine()) != null) {
                json.append(line);
            }
            if (json.toString().length() <= 20) {
                // Returning from inside try still runs the finally, which closes the reader.
                return; // File is empty
            }
            TransactionContainer container = gson.fromJson(json.toString(), TransactionContainer.class);

            if (container == null || container.transactions == null) return;

            transactions.clear();
            for (Transaction transaction : container.transactions) {
                if (transaction == null || transaction.TransactionID == null) {
                    BankManager.Log(ChatColor.RED + "One transaction is invalid!");
                    continue;
                }
                transactions.add(transaction);
            }
        } catch (Exception e) {
            BankManager.Log(ChatColor.RED + "Error while trying to get transaction from localdbsystem: " + e.getMessage());
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (IOException e) {
                e.printStackTrace(BankManager.getPrintWriterForDebug());
            }
        }
    }


    /**
     * Opening a FileWriter truncates the file, so each file is rewritten whole. The accounts file
     * is written before the transactions file.
     */
    private synchronized void exportAll() {
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(bankaccountJson));
            writer.write("");
            BankaccountContainer container = new BankaccountContainer();
            synchronized (bankaccounts) {
                // Gson serializes a private copy, so it iterates no list that another thread might
                // change.
                container.bankaccounts = new ArrayList<>(bankaccounts);
            }
            String json = gson.toJson(container);
            writer.write(json);
            BankManager.Debug(this.getClass(), "exported bankaccounts");
        } catch (Exception e) {
            BankManager.Log(ChatColor.RED + "Error while trying to save bankaccounts to localdbsystem: " + e.getMessage());
        } finally {
            try {
                if (writer != null) writer.close();

            } catch (IOException e) {
                e.printStackTrace(BankManager.getPrintWriterForDebug());
            }
        }
        try {
            writer = new BufferedWriter(new FileWriter(transactionJson));
            writer.write("");
            TransactionContainer container = new TransactionContainer();
            // Taking transactions while holding this follows the lock order; callers reach here
            // holding bankaccounts.
            synchronized (transactions) {
                container.transactions = new ArrayList<>(transactions);
            }
            String json = gson.toJson(container);
            writer.write(json);
            BankManager.Debug(this.getClass(), "exported transactions");
        } catch (Exception e) {
            BankManager.Log(ChatColor.RED + "Error while trying to save transactions to localdbsystem: " + e.getMessage());
        } finally {
            try {
                if (writer != null) writer.close();

            } catch (IOException e) {
                e.printStackTrace(BankManager.getPrintWriterForDebug());
            }
        }
    }

    /**
     * Every write path goes through here, so bankaccounts is always locked before this.
     */
    private void save() {
        synchronized (bankaccounts) {
            exportAll();
        }
    }

    @Override
    public ArrayList<Bankaccount> getBankAccountsFromPlayer(Player player) {
        // Matches owners only; accounts where the player is just a member, and flagged accounts,
        // are left out.
        synchronized (bankaccounts) {
            return (ArrayList<Bankaccount>) bankaccounts.stream()
                    .filter(a -> a.OwnerID.equals(player.getUniqueId().toString()) && !a.flagDeleted)
                    .collect(Collectors.toList());
        }
    }

    @Override
    public ArrayList<Bankaccount> getDeletedBankaccounts() {
        synchronized (bankaccounts) {
            return (ArrayList<Bankaccount>) bankaccounts.stream()
                    .filter(a -> a.flagDeleted)
                    .collect(Collectors.toList());
        }
    }

    @Override
    public Bankaccount getBankaccountByID(String bankaccountID) {
        // Returns the first account with that ID, or null when none matches.
        synchronized (bankaccounts) {
            Optional<Bankaccount> value = bankaccounts.stream()
                    .filter(a -> a.AccountID.equals(bankaccountID))
                    .findFirst();
            return value.orElse(null);
        }
    }

    @Override
    public ArrayList<Transaction> getTransactionsFromBankaccount(Bankaccount bankaccount) {
        String id = bankaccount.AccountID;
        synchronized (transactions) {
            // A transaction appears once even when the account is both sender and receiver.
            return (ArrayList<Transaction>) transactions.stream()
                    .filter(a -> a.ReceiverAccountID.equals(id) || a.SenderAccountID.equals(id))
                    .collect(Collectors.toList());
        }
    }

    @Override
    public Transaction getTransactionByID(String transactionID) {
        synchronized (transactions) {
            Optional<Transaction> value = transactions.stream()
                    .filter(a -> a.TransactionID.equals(transactionID))
                    .findFirst();
            return value.orElse(null);
        }
    }

    @Override
    public void deleteBankaccount(Bankaccount bankaccount) {
        // A null account is ignored; otherwise the work goes to the ID overload.
        if (bankaccount == null) return;
        deleteBankaccount(bankaccount.AccountID);
    }

    @Override
    public void deleteBankaccount(String bankaccountID) {
        // Deletion only sets the flag, so the account stays in the file and in getAllBankaccounts
        // and can be reactivated. Every account with a matching ID is flagged.
        synchronized (bankaccounts) {
            for (Bankaccount ba : bankaccounts) {
                if (ba.AccountID.equals(bankaccountID)) {
                    ba.flagDeleted = true;
                }
                save();
            }
        }
    }

    @Override
    public void reactivateBankaccount(Bankaccount bankaccount) {
        reactivateBankaccount(bankaccount.AccountID);
    }

    @Override
    public void reactivateBankaccount(String bankaccountID) {
        // Only the first match is changed. When no account matches, nothing is saved.
        synchronized (bankaccounts) {
            for (Bankaccount ba : bankaccounts) {
                if (ba.AccountID.equals(bankaccountID)) {
                    ba.flagDeleted = false;
                    save();
                    break;
                }
            }
        }
    }

    @Override
    public Boolean addBankaccountToDB(Bankaccount bankaccount) {
        // There is no check for an existing AccountID. A duplicate is stored, and
        // getBankaccountByID returns the earlier one.
        synchronized (bankaccounts) {
            bankaccounts.add(bankaccount);
            save();
        }
        return true;
    }

    @Override
    public Boolean addTransactionToDB(Transaction transaction) {
        // The transactions lock is released before save. save takes bankaccounts first, so holding
        // transactions here would take the two locks in the opposite order.
        synchronized (transactions) {
            transactions.add(transaction);
        }
        save();
        return true;
    }

    @Override
    public Boolean addBalanceToBankaccount(Bankaccount bankaccount, double amount) {
        return addBalanceToBankaccount(bankaccount.AccountID, amount);
    }

    @Override
    public Boolean addBalanceToBankaccount(String bankaccountID, double amount) {
        // The amount is added as given, with no check on its sign. Returns false and saves nothing
        // when the ID is unknown.
        synchronized (bankaccounts) {
            for (Bankaccount ba : bankaccounts) {
                if (ba.AccountID.equals(bankaccountID)) {
                    ba.Balance += amount;
                    save();
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public Boolean removeBalanceFromBankaccount(Bankaccount bankaccount, double amount) {
        return removeBalanceFromBankaccount(bankaccount.AccountID, amount);
    }

    @Override
    public Boolean removeBalanceFromBankaccount(String bankaccountID, double amount) {
        synchronized (bankaccounts) {
            for (Bankaccount ba : bankaccounts) {
                if (ba.AccountID.equals(bankaccountID)) {
                    // Example: with a balance of 50, removing 60 returns false and changes
                    // nothing, while removing 50 leaves 0 and saves. An unknown ID also yields
                    // false.
                    if (ba.Balance < amount) return false;
                    ba.Balance -= amount;
                    save();
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public Boolean changeBankaccountDescription(Bankaccount bankaccount, String newDescription) {
        synchronized (bankaccounts) {
            for (Bankaccount ba : bankaccounts) {
                // Matching is by AccountID, not by object, so a caller's separate copy of the
                // account still updates the stored one.
                if (ba.AccountID.equals(bankaccount.AccountID)) {
                    ba.Decription = newDescription;
                    save();
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public Boolean addMemberToBankaccount(String bankaccountID, OfflinePlayer offlinePlayer) {
        if (offlinePlayer == null) return false;
        synchronized (bankaccounts) {
            for (Bankaccount ba : bankaccounts) {
                if (ba.AccountID.equals(bankaccountID)) {
                    // Stores the player's UUID as a string, the same form the membership checks
                    // compare against.
                    ba.AccountMember.add(offlinePlayer.getUniqueId().toString());
                    save();
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public Boolean addMemberToBankaccount(Bankaccount bankaccount, OfflinePlayer offlinePlayer) {
        return addMemberToBankaccount(bankaccount.AccountID, offlinePlayer);
    }

    @Override
    public Boolean removeMemberFromBankaccount(String bankaccountID, OfflinePlayer offlinePlayer) {
        if (offlinePlayer == null) return false;
        synchronized (bankaccounts) {
            for (Bankaccount ba : bankaccounts) {
                if (ba.AccountID.equals(bankaccountID)) {
                    // Returns false without saving when the player was not a member; a missing
                    // account also gives false.
                    boolean removed = ba.AccountMember.remove(offlinePlayer.getUniqueId().toString());
                    if (removed) save();
                    return removed;
                }
            }
        }
        return false;
    }

    @Override
    public Boolean removeMemberFromBankaccount(Bankaccount bankaccount, OfflinePlayer offlinePlayer) {
        return removeMemberFromBankaccount(bankaccount.AccountID, offlinePlayer);
    }

    @Override
    public Boolean isPlayerMemberInBankaccount(String bankaccountID, OfflinePlayer offlinePlayer) {
        // Only the first account with the ID is checked. Only AccountMember is consulted, so an
        // owner counts only if also listed, and flagged accounts still answer.
        synchronized (bankaccounts) {
            List<Bankaccount> value = bankaccounts.stream()
                    .filter(a -> a.AccountID.equals(bankaccountID))
                    .collect(Collectors.toList());
            if (value.isEmpty()) return false;

            return value.get(0).AccountMember.contains(offlinePlayer.getUniqueId().toString());
        }
    }

    @Override
    public Boolean isPlayerMemberInBankaccount(Bankaccount bankaccount, OfflinePlayer offlinePlayer) {
        return isPlayerMemberInBankaccount(bankaccount.AccountID, offlinePlayer);
    }

    @Override
    public ArrayList<Bankaccount> getBankAccountsFromPlayer(OfflinePlayer offlinePlayer) {
        synchronized (bankaccounts) {
            return (ArrayList<Bankaccount>) bankaccounts.stream()
                    .filter(a -> a.OwnerID.equals(offlinePlayer.getUniqueId().toString()) && !a.flagDeleted)
                    .collect(Collectors.toList());
        }
    }

    @Override
    public ArrayList<Bankaccount> getAllBankaccounts() {
        synchronized (bankaccounts) {
            // The list is a new one, but it holds the same account objects, so changes made
            // through it reach the next save.
            return new ArrayList<>(bankaccounts);
        }
    }

    @Override
    public ArrayList<Bankaccount> getBankAccountsFromPlayer(String playerUUID, Boolean canAlsoBeMember) {
        // A null canAlsoBeMember throws NullPointerException on unboxing. The member path compares
        // playerUUID as given. The owner-only path parses it first, so a malformed UUID string
        // throws IllegalArgumentException.
        if (canAlsoBeMember) {
            synchronized (bankaccounts) {
                return (ArrayList<Bankaccount>) bankaccounts.stream()
                        .filter(a -> a.OwnerID.equals(playerUUID) || a.AccountMember.contains(playerUUID))
                        .filter(a -> !a.flagDeleted)
                        .collect(Collectors.toList());
            }
        } else {
            return getBankAccountsFromPlayer(Bukkit.getOfflinePlayer(UUID.fromString(playerUUID)));
        }
    }

    @Override
    public ArrayList<Transaction> getAllTransactions() {
        synchronized (transactions) {
            // Returns a new list of the stored transactions, so callers can iterate without
            // holding the lock.
            return new ArrayList<>(transactions);
        }
    }
}
