package com.elravio.bankplugin.domain;

/**
 * Reasons are stored by name, so renaming a constant changes the persisted values.
 */
public enum TransactionReason {
    PAYMENT, //the person whole account money have been deducted
    RECEIVE, //the person, whole account have received money
    WITHDRAW, //a player took money out of this bankaccount (not payout!)
    DEPOSIT, //a player deposit money into this bankaccount
    INTEREST //an interest payment has been made
}
