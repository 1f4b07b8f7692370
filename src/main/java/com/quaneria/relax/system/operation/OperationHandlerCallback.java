/*
 * Package-private class implementing ac, with no fields or methods declared.
 */
package com.quaneria.relax.system.operation;

import com.quaneria.common.rmi.ac;

class OperationHandlerCallback implements ac {
}
