/*
 * Abstract class implementing dispatch.a that declares no members itself.
 */
package com.quaneria.relax.system.service;

public abstract class GenericBatchUpdateService implements com.quaneria.common.server.dispatch.a {
}
