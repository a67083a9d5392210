/*
 * Builds transaction history records and hands each one to Main.db.addTransactionToDB. Three
 * static factories cover deposits and withdrawals by a player, interest credited to an account,
 * and payments, where one transfer yields two records that differ only in ID and reason. Every
 * record gets a fresh random ID at construction and the current time as a java.sql.Date, and
 * getValuesForMapping flattens a record into the column order the insert uses.
 */
package com.elravio.bankplugin.domain;

import com.elravio.bankplugin.main.Main;
import com.google.gson.annotations.Expose;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.OfflinePlayer;

public class Transaction {
    @Expose
    public String TransactionID = UUID.randomUUID().toString();
    @Expose
    public String SenderAccountID;
    @Expose
    public double TransactionValue;
    @Expose
    public TransactionReason TransactionReason_2;
    @Expose
    public String ReceiverAccountID;
    @Expose
    public String Message;
    @Expose
    public String SenderUUID;
    @Expose
    public java.sql.Date TransactionDate;

    /** Creates and adds transaction to database (history) for a player (deposit and withdraw)*/
    public static void createNewPlayerTransaction(TransactionReason reason, OfflinePlayer player, Bankaccount bankaccount, double amount) {
        Transaction transaction = new Transaction();

        // Deposits and withdrawals have no sending account, so "-" fills that column; the bank
        // account is always the receiver, whatever the direction of the money.
        transaction.SenderAccountID = "-";
        transaction.TransactionValue = amount;
        transaction.TransactionReason_2 = reason;
        transaction.ReceiverAccountID = bankaccount.AccountID;
        // Only DEPOSIT and WITHDRAW set a message; any other reason passed here leaves Message
        // null.
        switch (reason) {
            case DEPOSIT:
                transaction.Message = "deposit";
                break;
            case WITHDRAW:
                transaction.Message = "withdraw";
                break;
        }
        transaction.SenderUUID = player.getUniqueId().toString();
        transaction.TransactionDate = new Date(System.currentTimeMillis());

        Main.db.addTransactionToDB(transaction);
    }

    public static void createNewInterestTransaction(Bankaccount bankaccount, double amount) {
        Transaction transaction = new Transaction();

        transaction.SenderAccountID = "-";
        transaction.TransactionValue = amount;
        transaction.TransactionReason_2 = transaction.getInterestReason();
        transaction.ReceiverAccountID = bankaccount.AccountID;
        transaction.Message = "interest";
        // Interest has no paying player, so the sender UUID is "-" as well as the sender account.
        transaction.SenderUUID = "-";
        transaction.TransactionDate = new Date(System.currentTimeMillis());

        Main.db.addTransactionToDB(transaction);
    }

    /** Create and add payment-transactions to database (history) for both players. 0 SenderTransaction, 1 ReceiverTransaction
     * @return Transaction[2] 0 SenderTransaction, 1 ReceiverTransaction */
    public static Transaction[] createPaymentTransactions(OfflinePlayer player, Bankaccount senderBankaccount, Bankaccount receiverBankaccount, double amount, String message) {
        Transaction[] returnValue = new Transaction[2];

        //sender
        Transaction senderTransaction = new Transaction();

        senderTransaction.SenderAccountID = senderBankaccount.AccountID;
        senderTransaction.TransactionValue = amount;
        senderTransaction.TransactionReason_2 = senderTransaction.getPaymentReason();
        senderTransaction.ReceiverAccountID = receiverBankaccount.AccountID;
        senderTransaction.Message = message;
        senderTransaction.SenderUUID = player.getUniqueId().toString();
        senderTransaction.TransactionDate = new Date(System.currentTimeMillis());

        //receiver
        Transaction receiverTransaction = new Transaction();

        // The receiver copy repeats the sender's account IDs, amount, message and sender UUID;
        // only its RECEIVE reason and its own ID set it apart.
        receiverTransaction.SenderAccountID = senderBankaccount.AccountID;
        receiverTransaction.TransactionValue = amount;
        receiverTransaction.ReceiverAccountID = receiverBankaccount.AccountID;
        receiverTransaction.Message = message;
        receiverTransaction.SenderUUID = player.getUniqueId().toString();
        receiverTransaction.TransactionDate = new Date(System.currentTimeMillis());
        receiverTransaction.TransactionReason_2 = receiverTransaction.getReceiveReason();

        // Each record is inserted on its own and a slot stays null if its insert returns false, so
        // callers must check both entries, e.g. {sender, null} when only the first write
        // succeeded.
        if (Main.db.addTransactionToDB(senderTransaction)) {
            returnValue[0] = senderTransaction;
        }
        if (Main.db.addTransactionToDB(receiverTransaction)) {
            returnValue[1] = receiverTransaction;
        }

        return returnValue;
    }

    /** @return the values of this transaction in the order of the insert placeholders */
    public List<Object> getValuesForMapping() {
        List<Object> value = new ArrayList<>();

        // The order here must match the placeholders of the insert statement; the reason is stored
        // by its enum name.
        value.add(this.TransactionID);
        value.add(this.SenderAccountID);
        // The amount goes out as hundredths in text form: 12.5 becomes 1250.0, then the string
        // "1250.0".
        value.add(String.valueOf(this.TransactionValue * 100D));
        value.add(this.TransactionReason_2.toString());
        value.add(this.ReceiverAccountID);
        value.add(this.Message);
        value.add(this.SenderUUID);
        value.add(this.TransactionDate);

        return value;
    }

    private TransactionReason getPaymentReason() {
        return TransactionReason.PAYMENT;
    }

    private TransactionReason getReceiveReason() {
        return TransactionReason.RECEIVE;
    }

    private TransactionReason getInterestReason() {
        return  TransactionReason.INTEREST;
    }
}
