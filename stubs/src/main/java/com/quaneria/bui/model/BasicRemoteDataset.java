/* Stand-in for the client framework's dataset that the ERP server sends back: column descriptions and rows. */
package com.quaneria.bui.model;

import java.io.Serializable;

public class BasicRemoteDataset implements Serializable {
    public BasicDataColumnMeta[] Columns;
    public Serializable[][] Rows;

    /** The data columns, each with its index into a row. */
    public BasicDataColumnMeta[] getDataColumnsOnly() {
        return Columns;
    }

    /** The value of one cell. */
    public Serializable a(int rowIndex, Serializable[] row, int columnIndex) {
        return row[columnIndex];
    }
}
