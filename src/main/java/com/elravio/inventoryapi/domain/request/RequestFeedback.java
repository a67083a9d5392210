package com.elravio.inventoryapi.domain.request;

/**
 * The answer of a RequestHandler to one chat line. Built by the RequestHandler's successful and
 * invalid methods.
 */
public class RequestFeedback {
    private final boolean successful;
    private final boolean openInventory;
    /**
     * Sent to the player before the request goes on; null sends nothing.
     */
    private final String message;

    public RequestFeedback(boolean successful, boolean openInventory, String message) {
        this.successful = successful;
        this.openInventory = openInventory;
        this.message = message;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public boolean isOpenInventory() {
        return openInventory;
    }

    public String getMessage() {
        return message;
    }
}
