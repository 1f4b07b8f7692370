/*
 * Implements Jackson's ContextualSerializer hook, which asks for a serializer suited to one
 * property; this one ignores its arguments and returns null for every call.
 */
package com.quaneria.relax.system.impex;

import com.fasterxml.jackson.databind.ser.ContextualSerializer;

public class g implements ContextualSerializer {
    @Override
    public com.fasterxml.jackson.databind.JsonSerializer<?> createContextual(com.fasterxml.jackson.databind.SerializerProvider provider, com.fasterxml.jackson.databind.BeanProperty property) throws com.fasterxml.jackson.databind.JsonMappingException {
        return null;
    }
}
