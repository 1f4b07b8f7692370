/*
 * Public class implementing y whose body declares no members at all.
 */
package com.quaneria.relax.system;

import com.quaneria.common.data.hibernate.y;

public class b_2 implements y  {

  
}
