package com.quaneria.relax.system.impex;

import com.fasterxml.jackson.databind.ser.ContextualSerializer;

/**
 * Jackson calls createContextual for each property to get the serializer used for that property.
 */
public class h implements ContextualSerializer {
}
