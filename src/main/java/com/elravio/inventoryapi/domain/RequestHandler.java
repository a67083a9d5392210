package com.elravio.inventoryapi.domain;

import com.elravio.inventoryapi.domain.request.RequestFeedback;

/**
 * Receives the converted chat line of one ChatRequestElement on the server thread and answers
 * with one of the feedbacks below.
 */
public abstract class RequestHandler<T> {
    public abstract RequestFeedback playerMessage(T t);

    /**
     * Goes on to the next element, or ends the request after the last one.
     */
    protected RequestFeedback successful() {
        return new RequestFeedback(true, false, null);
    }

    /**
     * Sends the message, ends the request and opens the menu again.
     */
    protected RequestFeedback successfulAndOpenInventory(String message) {
        return new RequestFeedback(true, true, message);
    }

    /**
     * Sends the message and asks for the same element again.
     */
    protected RequestFeedback invalid(String message) {
        return new RequestFeedback(false, false, message);
    }

    /**
     * Sends the message, ends the request and opens the menu again.
     */
    protected RequestFeedback invalidAndOpenInventory(String message) {
        return new RequestFeedback(false, true, message);
    }
}
