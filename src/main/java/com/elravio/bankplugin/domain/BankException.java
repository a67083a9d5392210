/*
 * A checked exception type whose only state is its message text.
 */
package com.elravio.bankplugin.domain;

public class BankException extends Exception {
    public BankException(String message) {
        super(message);
    }
}
