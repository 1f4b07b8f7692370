package com.quaneria.relax.system.data;

/**
 * Mail recipient of a scheduled job.
 */
public class ServerMailAddress implements java.io.Serializable {
   private static final long serialVersionUID = 1L;
}
