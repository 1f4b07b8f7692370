/*
 * Public class implementing y, with no members declared in its body.
 */
package com.quaneria.relax.system;

import com.quaneria.common.data.hibernate.y;

public class a_2 implements y  {}
