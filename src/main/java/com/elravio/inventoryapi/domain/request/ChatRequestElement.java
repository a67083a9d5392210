package com.elravio.inventoryapi.domain.request;

import com.elravio.inventoryapi.domain.RequestHandler;
import com.elravio.inventoryapi.domain.RequestType;

/**
 * One question of a ChatRequest: the message asking for it, the type the answer is converted to
 * and the handler that gets the answer.
 */
public class ChatRequestElement<T> {
    private final String message;
    private final RequestType type;
    private final RequestHandler<T> handler;

    public ChatRequestElement(String message, RequestType type, RequestHandler<T> handler) {
        this.message = message;
        this.type = type;
        this.handler = handler;
    }

    public String getMessage() {
        return message;
    }

    public RequestType getType() {
        return type;
    }

    /**
     * Hands a value already converted by getType() to the handler.
     */
    @SuppressWarnings("unchecked")
    public RequestFeedback handle(Object value) {
        return handler.playerMessage((T) value);
    }
}
