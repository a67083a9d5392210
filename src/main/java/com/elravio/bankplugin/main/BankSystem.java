/*
 * Moves money between players' Vault economy balances and bank accounts kept by the injected data
 * manager, and records a transaction after each completed change. Each two-step operation checks
 * the amount, performs the first change and then the second. If the second step fails, it tries to
 * undo the first before throwing BankException.
 */
package com.elravio.bankplugin.main;

import com.elravio.bankplugin.database.IDbDataManager;
import com.elravio.bankplugin.domain.BankException;
import com.elravio.bankplugin.domain.Bankaccount;
import com.elravio.bankplugin.domain.Transaction;
import com.elravio.bankplugin.domain.TransactionReason;
import com.elravio.bankplugin.managers.MessageManager;

import java.util.ArrayList;
import java.util.UUID;

import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.OfflinePlayer;

public class BankSystem {
    private final IDbDataManager db;

    public BankSystem(IDbDataManager db) {
        this.db = db;
    }

    public void deposit(Bankaccount bankaccount, double amount, OfflinePlayer player) throws BankException {
        // Checks the player's economy balance, not the account; for example, 50 held and 80
        // requested throws before anything is withdrawn.
        if(Main.econ.getBalance(player) < amount) {
            throw new BankException(MessageManager.get("depositmenu-error_not_enough_money"));
        }

        // The economy withdrawal comes first, so the money has left the player before the account
        // is credited.
        EconomyResponse response = Main.econ.withdrawPlayer(player, amount);
        if(!response.transactionSuccess()) {
            throw new BankException("§4Error: " + response.errorMessage);
        }

        boolean successful = db.addBalanceToBankaccount(bankaccount, amount);
        if(!successful) {
            // The player gets the money back that was already taken.
            Main.econ.depositPlayer(player, amount);
            throw new BankException("can't add balance to bank account");
        }

        Transaction.createNewPlayerTransaction(TransactionReason.DEPOSIT, player, bankaccount, amount);
    }

    public void withdraw(Bankaccount bankaccount, double amount, OfflinePlayer player) throws BankException {
        // Uses the Balance field on the passed object, so that value must be current; for example,
        // Balance 100 and amount 150 throws, with {amount} filled by econ.format(150).
        if(bankaccount.Balance < amount) {
            throw new BankException(MessageManager.get("withdrawmenu-lack_money").replace("{amount}", Main.econ.format(amount)));
        }

        // Paying the player happens before the account is debited, mirroring deposit.
        EconomyResponse response = Main.econ.depositPlayer(player, amount);
        if(!response.transactionSuccess()) {
            throw new BankException("§4Error: " + response.errorMessage);
        }

        boolean successful = db.removeBalanceFromBankaccount(bankaccount, amount);
        if(!successful) {
            // The money already paid out is taken back from the player.
            Main.econ.withdrawPlayer(player, amount);
            throw new BankException("can't remove balance to bank account");
        }

        Transaction.createNewPlayerTransaction(TransactionReason.WITHDRAW, player, bankaccount, amount);
    }

    public void send(Bankaccount from, Bankaccount to, OfflinePlayer player, double amount, String message) throws BankException {
        if(from.Balance < amount) {
            throw new BankException(MessageManager.get("sendmenu-amount_too_high"));
        }

        // For example, if from holds 200 and the amount is 50, from drops to 150; if crediting to
        // fails, 50 is added back to from and the exception follows.
        boolean success = db.removeBalanceFromBankaccount(from, amount);
        // The add runs only after the remove succeeded; a failed add gives the amount back to from.
        if(success && !db.addBalanceToBankaccount(to, amount)) {
            db.addBalanceToBankaccount(from, amount);
            success = false;
        }

        if(!success) {
            throw new BankException("error while changing balance of bank accounts");
        }

        // Records only after both balance changes have gone through.
        Transaction.createPaymentTransactions(player, from, to, amount, message);
    }

    public void interest(Bankaccount bankaccount, double amount) throws BankException {
        // Interest has no source balance, so only the credit can fail and no rollback is needed.
        boolean success = db.addBalanceToBankaccount(bankaccount, amount);
        if(!success) {
            throw new BankException("error while trying to add balance to bank account");
        }

        Transaction.createNewInterestTransaction(bankaccount, amount);
    }

    public Bankaccount createBankAccount(UUID owner, String description) throws BankException {
        Bankaccount bankAccount = new Bankaccount();
        // A random UUID string becomes the account ID. The new account starts with no members, a
        // zero balance and not deleted, and is returned only once the data manager reports it
        // stored.
        bankAccount.AccountID = UUID.randomUUID().toString();
        bankAccount.AccountMember = new ArrayList<>();
        bankAccount.Balance = 0.0;
        bankAccount.Decription = description;
        bankAccount.OwnerID = owner.toString();
        bankAccount.flagDeleted = false;
        if(db.addBankaccountToDB(bankAccount)) {
            return bankAccount;
        } else {
            throw new BankException("error while trying to create bank account");
        }
    }
}
