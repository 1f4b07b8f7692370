/* Stand-in for the client framework's description of one :named query parameter. */
package com.quaneria.bui.model;

import java.io.Serializable;

public class BasicQueryParameter implements Serializable {
    public String Name;
    /** Java class name of the expected value, e.g. "java.lang.Long". */
    public String ClassName;
    public Serializable DefaultValue;
}
