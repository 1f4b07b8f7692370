/*
 * Implements dispatch.a with an empty body and no members.
 */
package com.quaneria.relax.system.service;

public class NumberingTemplateService implements com.quaneria.common.server.dispatch.a {
}
