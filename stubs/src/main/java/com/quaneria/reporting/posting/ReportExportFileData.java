/* Stand-in for the client's file built by a report's scripts (csv or xml). */
package com.quaneria.reporting.posting;

public class ReportExportFileData {
    /** 1 csv, 2 xml. */
    public int Type;
    public String Name;
    public long Size;
    private final byte[] data;

    public ReportExportFileData(int type, String name, byte[] data) {
        this.Type = type;
        this.Name = name;
        this.Size = data.length;
        this.data = data;
    }

    public byte[] getDataForSave() {
        return data;
    }
}
