package com.melrotra.dp.xsb.commons.json;

/**
 * The JsonSerializable interface provides a method to transforms an object into a JSON string.
 */
public interface JsonSerializable {

    /**
     * @return The object transformed into a JSON string
     */
    String toJson();
}
