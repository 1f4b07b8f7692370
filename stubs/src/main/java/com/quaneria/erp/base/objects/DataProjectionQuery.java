/* Stand-in for the ERP's saved query card ("Veri Derleme Sorgusu"): HQL, parameter script, run scopes and record limit. */
package com.quaneria.erp.base.objects;

import javax.persistence.*;

@Entity
@Table(name = "DATA_PROJECTION_QUERY")
public class DataProjectionQuery {
    @Id
    @GeneratedValue
    private Long reference;
    @Column(unique = true)
    private String code;
    private String description;
    /** 0 query, 1 union. */
    @Column(name = "QUERY_TYPE")
    private int type;
    private int status;
    /** 0 = no limit. */
    private int recordLimit;
    @Column(length = 100000)
    private String hqlQuery;
    /** The stored, runnable query code. */
    @Column(length = 100000)
    private String queryCode;
    /** The parameter script text and its compiled class. */
    @Column(length = 100000)
    private String scriptCode;
    private String scriptClass;
    @Lob
    private byte[] scriptData;
    private String rootClass;
    private String classType;
    private int authMethod;
    private String rightFilter;
    private boolean forReport;
    private boolean forOdata;
    private boolean forDirect;
    private boolean forDesktop;
    private boolean forMcp;
    private String mcpDescription;

    public Long getReference() { return reference; }
    public void setReference(Long reference) { this.reference = reference; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getStatus() { return status; }
    public int getRecordLimit() { return recordLimit; }
    public void setRecordLimit(int recordLimit) { this.recordLimit = recordLimit; }
    public String getHqlQuery() { return hqlQuery; }
    public void setHqlQuery(String hqlQuery) { this.hqlQuery = hqlQuery; }
    public String getQueryCode() { return queryCode; }
    public void setQueryCode(String queryCode) { this.queryCode = queryCode; }
    public String getScriptCode() { return scriptCode; }
    public void setScriptCode(String scriptCode) { this.scriptCode = scriptCode; }
    public String getScriptClass() { return scriptClass; }
    public void setScriptClass(String scriptClass) { this.scriptClass = scriptClass; }
    public byte[] getScriptData() { return scriptData; }
    public void setScriptData(byte[] scriptData) { this.scriptData = scriptData; }
    public String getRootClass() { return rootClass; }
    public void setRootClass(String rootClass) { this.rootClass = rootClass; }
    public void setClassType(String classType) { this.classType = classType; }
    public int getAuthMethod() { return authMethod; }
    public void setAuthMethod(int authMethod) { this.authMethod = authMethod; }
    public String getRightFilter() { return rightFilter; }
    public void setRightFilter(String rightFilter) { this.rightFilter = rightFilter; }
    public boolean isForReport() { return forReport; }
    public boolean isForOdata() { return forOdata; }
    public boolean isForDirect() { return forDirect; }
    public boolean isForDesktop() { return forDesktop; }
    public boolean isForMcp() { return forMcp; }
    public void setForMcp(boolean forMcp) { this.forMcp = forMcp; }
    public String getMcpDescription() { return mcpDescription; }
}
