/*
 * Turns JSON text into objects and back through one shared Jackson ObjectMapper. Both decode
 * overloads end in the JavaType version, so they share the same error handling.
 */
package com.neusoft.si.base.core.utils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * JSON encoding and decoding with Jackson. Bad JSON throws IllegalArgumentException.
 */
public class JsonUtil {

    /**
     * With unknown-property failure turned off, JSON fields that the target class lacks are
     * skipped instead of failing the decode.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static <T> T decode(String json, Class<T> clazz) {
        // Builds the JavaType from the class and delegates, so plain classes and generic types are
        // parsed the same way.
        return decode(json, MAPPER.constructType(clazz));
    }

    public static <T> T decode(String json, JavaType type) {
        try {
            return MAPPER.readValue(json, type);
        } catch (IOException e) {
            // Jackson's parse and mapping errors are IOExceptions, so they surface here unchecked,
            // with the original exception kept as the cause.
            throw new IllegalArgumentException(e);
        }
    }

    public static String encode(Object value) {
        try {
            return MAPPER.writeValueAsString(value);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
