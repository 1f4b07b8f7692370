/* Stand-in for the client's validation result of a data object: severity (4 and above is an error), property, message. */
package com.quaneria.base.impex;

public class DataValidationResult {
    public int Severity;
    public String Property;
    public String Message;

    public DataValidationResult(int severity, String property, String message) {
        Severity = severity;
        Property = property;
        Message = message;
    }
}
