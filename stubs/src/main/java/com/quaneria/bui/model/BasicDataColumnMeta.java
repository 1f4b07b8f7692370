/* Stand-in for the client framework's column description of a remote dataset or query result. */
package com.quaneria.bui.model;

import java.io.Serializable;

public class BasicDataColumnMeta implements Serializable {
    public String Alias;
    public String Caption;
    public String TypeClass;
    public String Format;
    public int Index;
}
