/*
 * Copies every transaction and then every bank account from the currently attached store, Main.db,
 * into the other backend (MySQL or the local files), reporting progress to the requesting player
 * through MessageManager strings. SyncDatabase picks the target and runs the work on a Bukkit
 * asynchronous task. Each target path refuses when Main.db is already that kind of store, obtains
 * a fresh data manager from DatabaseFactory, connects it, optionally wipes the target for a hard
 * sync, and then copies transactions before accounts.
 */
package com.elravio.bankplugin.managers;

import com.elravio.bankplugin.database.DatabaseFactory;
import com.elravio.bankplugin.database.FileDataManager;
import com.elravio.bankplugin.database.MySQLDataManager;
import com.elravio.bankplugin.domain.Bankaccount;
import com.elravio.bankplugin.domain.Transaction;
import com.elravio.bankplugin.main.BankManager;
import com.elravio.bankplugin.main.Main;

import java.io.File;
import java.util.ArrayList;

import org.bukkit.entity.Player;

public class SynchronisationsManager {

    /**
     * hardSync and p must be non-null, because the switch, the Boolean unboxing and every message
     * run inside the task, so a null throws on the worker thread rather than in the caller.
     */
    public static void SyncDatabase(DatabaseFactory.DbType databaseToSync, Boolean hardSync, Player p) {
        // Returns at once, so the caller gets no result and learns the outcome only through the
        // messages sent to p.
        Main.getInstance().getServer().getScheduler().runTaskAsynchronously(Main.getInstance(), () -> {
            // A DbType other than MYSQL or FILE matches no case, and the task then does nothing.
            switch (databaseToSync) {
                case MYSQL:
                    syncMYSQL(hardSync, p);
                    break;

                case FILE:
                    syncFile(hardSync, p);
                    break;
            }
        });
    }

    private static void syncMYSQL(Boolean hardSync, Player p) {
        //no sync when mysql is the attached database
        if(Main.db instanceof MySQLDataManager) {
            p.sendMessage(BankManager.getPrefix() + MessageManager.get("synchronisationmanager-mysql_sync-error")); //cannot sync one database to itself
            return;
        }

        // The cast assumes the factory returns a MySQLDataManager for MYSQL; any other type throws
        // ClassCastException inside the task.
        MySQLDataManager dataManager = (MySQLDataManager) DatabaseFactory.getDataManager(DatabaseFactory.DbType.MYSQL);

        if(!dataManager.connect()) {
            p.sendMessage(BankManager.getPrefix() + MessageManager.get("synchronisationmanager-mysql_error")); //database connection failed
            return;
        }

        //hard sync
        if (hardSync) {
            dataManager.ExecuteNonQuery("DELETE FROM bankaccounts", null);
            dataManager.ExecuteNonQuery("Delete From transactions", null);
        }

        //sync transactions
        ArrayList<Transaction> transactions = Main.db.getAllTransactions();
        // The amount is the size of the source list, not the number of inserts that succeeded. For
        // example, reading 120 transactions shows 120 in both the start and the finish message.
        p.sendMessage(BankManager.getPrefix() + MessageManager.get("synchronisationmanager-info_starting_transactions").replace("{amount}", String.valueOf(transactions.size()))); //start syncing amount transactions
        for(Transaction transaction : transactions) {
            dataManager.addTransactionToDB(transaction);
        }
        p.sendMessage(BankManager.getPrefix() + MessageManager.get("synchronisationmanager-info_finished_transactions").replace("{amount}", String.valueOf(transactions.size()))); //finished syncing amount transactions

        //sync bankaccounts
        ArrayList<Bankaccount> bankaccounts = Main.db.getAllBankaccounts();
        p.sendMessage(BankManager.getPrefix() + MessageManager.get("synchronisationmanager-info_starting_bankaccounts").replace("{amount}", String.valueOf(bankaccounts.size()))); //start syncing amount bankaccounts
        for(Bankaccount bankaccount : bankaccounts) {
            dataManager.addBankaccountToDB(bankaccount);
        }
        p.sendMessage(BankManager.getPrefix() + MessageManager.get("synchronisationmanager-info_finished_bankaccounts").replace("{amount}", String.valueOf(bankaccounts.size()))); //finished syncing amount bankaccounts
        p.sendMessage(BankManager.getPrefix() + MessageManager.get("synchronisationmanager-finished_mysql_file")); //finished
    }

    private static void syncFile(Boolean hardSync, Player p) {
        //no sync with itself
        if(Main.db instanceof FileDataManager) {
            p.sendMessage(BankManager.getPrefix() + MessageManager.get("synchronisationmanager-file_sync-error")); //cannot sync one database to itself
            return;
        }

        //delete all files
        if (hardSync) {
            // Only the direct entries of the data folder's "Local" directory are removed before
            // the directory itself. This happens before connect, so a later connect failure still
            // leaves the files gone.
            File directoryToDelete = new File(Main.getInstance().getDataFolder(), "Local");
            if (directoryToDelete.exists()) {
                try {
                    // listFiles returns null when the path is not a readable directory; the loop
                    // then throws, and the catch below handles it.
                    File[] files = directoryToDelete.listFiles();
                    for (File file : files) {
                        file.delete();
                    }

                    directoryToDelete.delete();
                } catch (Exception ex) {
                    // After reporting the failure, the method still carries on to connect and
                    // copy.
                    p.sendMessage(BankManager.getPrefix() + MessageManager.get("synchronisationmanager-file_error")); //failed to delete files
                    BankManager.Debug(SynchronisationsManager.class, MessageManager.get("synchronisationmanager-file_error"));
                    ex.printStackTrace(BankManager.getPrintWriterForDebug());
                }
            }
        }

        //sync all data to the file database
        FileDataManager fileDataManager = (FileDataManager) DatabaseFactory.getDataManager(DatabaseFactory.DbType.FILE);
        if(!fileDataManager.connect()) {
            p.sendMessage(BankManager.getPrefix() + MessageManager.get("synchronisationmanager-file_error")); //failed to sync to file
            return;
        }

        //transactions
        ArrayList<Transaction> transactions = Main.db.getAllTransactions();
        p.sendMessage(BankManager.getPrefix() + MessageManager.get("synchronisationmanager-info_starting_transactions").replace("{amount}", String.valueOf(transactions.size())));
        for(Transaction transaction : transactions) {
            // As in MySQL, whose keys refuse a second row, an entry already in the files is kept.
            if(fileDataManager.getTransactionByID(transaction.TransactionID) == null) fileDataManager.addTransactionToDB(transaction);
        }
        p.sendMessage(BankManager.getPrefix() + MessageManager.get("synchronisationmanager-info_finished_transactions").replace("{amount}", String.valueOf(transactions.size())));

        //bankaccounts
        ArrayList<Bankaccount> bankaccounts = Main.db.getAllBankaccounts();
        p.sendMessage(BankManager.getPrefix() + MessageManager.get("synchronisationmanager-info_starting_bankaccounts").replace("{amount}", String.valueOf(bankaccounts.size())));
        for(Bankaccount bankaccount : bankaccounts) {
            // Entries are looked up by ID and skipped if present, so a soft sync adds missing
            // records but never updates existing ones. For example, account 7 held in both stores
            // keeps its file values; only a hard sync, starting from emptied files, takes the
            // source's values.
            if(fileDataManager.getBankaccountByID(bankaccount.AccountID) == null) fileDataManager.addBankaccountToDB(bankaccount);
        }
        p.sendMessage(BankManager.getPrefix() + MessageManager.get("synchronisationmanager-info_finished_bankaccounts").replace("{amount}", String.valueOf(bankaccounts.size())));

        //finished
        p.sendMessage(BankManager.getPrefix() + MessageManager.get("synchronisationmanager-finished_file_mysql"));
    }
}
