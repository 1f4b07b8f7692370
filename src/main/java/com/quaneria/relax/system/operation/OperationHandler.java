/*
 * Public class implementing g that declares no fields or methods itself.
 */
package com.quaneria.relax.system.operation;

import com.quaneria.base.common.data.g;

public class OperationHandler implements g {
}
