/*
 * Public class implementing y and reporting.lang.a, adding no members itself.
 */
package com.quaneria.relax.system.reporting;

import com.quaneria.common.data.hibernate.y;

public class ReportingObject implements y, com.quaneria.reporting.lang.a {

}
