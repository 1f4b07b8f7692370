/*
 * Package-private class implementing d without declaring any members of its own.
 */
package com.quaneria.relax.system.b;

import com.quaneria.designer.report.d;

class a$a implements d {}
