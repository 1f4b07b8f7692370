/* Stand-in for the client's report designer parameter model: a report parameter with its type and value. */
package com.quaneria.designer.report.model;

import java.io.Serializable;

public class ReportParameterModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private Class<?> type;
    private Object initialValue;
    private boolean userInput;
    private boolean required;

    public ReportParameterModel(String name, Class<?> type, Object initialValue, boolean userInput, boolean required) {
        this.name = name;
        this.type = type;
        this.initialValue = initialValue;
        this.userInput = userInput;
        this.required = required;
    }

    public String getName() { return name; }
    public Class<?> getType() { return type; }
    public Object getInitialValue() { return initialValue; }
    public void setInitialValue(Object initialValue) { this.initialValue = initialValue; }
    public boolean isUserInput() { return userInput; }
    public boolean isRequired() { return required; }
}
