package com.elravio.bankplugin.database;

import com.elravio.bankplugin.domain.Bankaccount;
import com.elravio.bankplugin.domain.Transaction;

import java.util.ArrayList;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * Storage for bank accounts and transactions. In FileDataManager deletion only sets flagDeleted.
 * The "all" queries therefore include deleted accounts, while the per-player queries leave them
 * out. Lookups by ID return null when nothing matches. removeBalanceFromBankaccount returns false
 * both for an unknown ID and for too little balance, so callers can't tell the two apart from the
 * result alone. The add and remove member methods return false for a null player.
 */
public interface IDbDataManager {

    /**
     * Prepares the store and reports whether it can be used. In FileDataManager this creates any
     * missing folder and files and loads their contents.
     */
    Boolean connect();

    /**
     * Checks the store again on each call rather than returning a stored flag. In FileDataManager
     * every call also reloads both files into memory.
     */
    Boolean isOnline();

    /**
     * @return ALL BANKACCOUNTS
     */
    ArrayList<Bankaccount> getAllBankaccounts();

    /**
     * @return ALL DELETED BANKACCOUNTS
     */
    ArrayList<Bankaccount> getDeletedBankaccounts();

    /**
     * @return ALL TRANSACTIONS
     */
    ArrayList<Transaction> getAllTransactions();

    /**
     * @param player the online player
     * @return A List with all the accounts owned by the player
     */
    ArrayList<Bankaccount> getBankAccountsFromPlayer(Player player);

    /**
     * @param playerUUID the uuid of the player
     * @param canAlsoBeMember Can the player only be owner of the bankaccount or also just a member
     * @return A List with all the accounts the player is in
     */
    ArrayList<Bankaccount> getBankAccountsFromPlayer(String playerUUID, Boolean canAlsoBeMember);

    /**
     * @param offlinePlayer the player, online or offline
     * @return A List with all the accounts owned by the player
     */
    ArrayList<Bankaccount> getBankAccountsFromPlayer(OfflinePlayer offlinePlayer);

    /**
     * @param bankaccountID the compact id of the bankaccount
     * @return Bankaccount
     */

    Bankaccount getBankaccountByID(String bankaccountID);

    /**
     * @param bankaccount the bankaccount
     * @return a list of transactions
     */
    ArrayList<Transaction> getTransactionsFromBankaccount(Bankaccount bankaccount);

    /**
     * @param transactionID the transactionID
     * @return Transaction
     */
    Transaction getTransactionByID(String transactionID);

    /**
     * @param bankaccountID ID of the bankaccount you want to add to
     * @param offlinePlayer the offline player to be added
     * @return Was the adding of the player successful
     */
    Boolean addMemberToBankaccount(String bankaccountID, OfflinePlayer offlinePlayer);

    /**
     * @param bankaccount the bankaccount you want to add the member
     * @param offlinePlayer the member to add
     * @return Was the adding of the member successful
     */
    Boolean addMemberToBankaccount(Bankaccount bankaccount, OfflinePlayer offlinePlayer);

    /**
     * @param bankaccountID id of the bankaccount
     * @param offlinePlayer the member to be removed
     * @return Was the removing of the member successful
     */
    Boolean removeMemberFromBankaccount(String bankaccountID, OfflinePlayer offlinePlayer);

    /**
     * @param bankaccount bankaccount for what you want to remove a member
     * @param offlinePlayer the member to be removed
     * @return Was the removing of the member successful
     */
    Boolean removeMemberFromBankaccount(Bankaccount bankaccount, OfflinePlayer offlinePlayer);

    /**
     * @param bankaccountID the compact id of the bankaccount
     * @param offlinePlayer the player you want to check
     * @return is this offlinePlayer part of the bankaccount
     */
    Boolean isPlayerMemberInBankaccount(String bankaccountID, OfflinePlayer offlinePlayer);

    /**
     * @return is this offlinePlayer part of the bankaccount
     * @param bankaccount the bankaccount
     * @param offlinePlayer the player you want to check
     */
    Boolean isPlayerMemberInBankaccount(Bankaccount bankaccount, OfflinePlayer offlinePlayer);

    /**
     * Create a bankaccount in the DB
     * @param bankaccount your now created bankaccount
     * @return was creating successful
     */
    Boolean addBankaccountToDB(Bankaccount bankaccount);

    /**
     * Create a transaction in the DB
     * @param transaction your now created transaction
     * @return was creating successful
     */
    Boolean addTransactionToDB(Transaction transaction);

    /**
     * flags the bankaccount as deleted
     * @param bankaccount which bankaccount you want to delete
     */
    void deleteBankaccount(Bankaccount bankaccount);

    /**
     * flags the bankaccount as deleted
     * @param bankaccountID delete the bankaccount by id
     */
    void deleteBankaccount(String bankaccountID);

    /**
     * reactivates a deleted bankaccount
     * @param bankaccount the bankaccount to reactivate
     */
    void reactivateBankaccount(Bankaccount bankaccount);

    /**
     * reactivates a deleted bankaccount
     * @param bankaccountID reactivate bankaccount by id
     */
    void reactivateBankaccount(String bankaccountID);

    /**
     * changes the description of the bankaccount
     * @param bankaccount the bankaccount to change
     * @param newDescription the new description
     * @return was the bankaccount found
     */
    Boolean changeBankaccountDescription(Bankaccount bankaccount, String newDescription);

    /**
     * Remove balance from the account
     * @param bankaccount the bankaccount you want to remove balance
     * @param amount the amount
     * @return did it work if there was enough money for the process
     */
    Boolean removeBalanceFromBankaccount(Bankaccount bankaccount, double amount);

    /**
     * Remove balance from the account
     * @param bankaccountID the bankaccount id of the bankaccount you want to remove balance
     * @param amount the amount
     * @return did it work if there was enough money for the process
     */
    Boolean removeBalanceFromBankaccount(String bankaccountID, double amount);

    /**
     * Add balance to the account
     * @param bankaccount the bankaccount you want to add the balance
     * @param amount the amount
     * @return was the bankaccount found
     */
    Boolean addBalanceToBankaccount(Bankaccount bankaccount, double amount);

    /**
     * Add balance to the account
     * @param bankaccountID the bankaccount id of the bankaccount you want to add balance
     * @param amount the amount
     * @return was the bankaccount found
     */
    Boolean addBalanceToBankaccount(String bankaccountID, double amount);
}
