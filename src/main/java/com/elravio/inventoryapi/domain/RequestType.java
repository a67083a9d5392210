package com.elravio.inventoryapi.domain;

/**
 * How a chat line is converted before it reaches the RequestHandler.
 */
public enum RequestType {
    STRING,
    DOUBLE;

    /**
     * Returns the line as a String or a Double; null when a DOUBLE line is no number.
     */
    public Object convert(String line) {
        if (this == DOUBLE) {
            try {
                return Double.valueOf(line.trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return line;
    }
}
