/*
 * Declares a package-private class e$2 with no fields or methods.
 */
package com.quaneria.relax.system.impex;

class e$2 {
}
