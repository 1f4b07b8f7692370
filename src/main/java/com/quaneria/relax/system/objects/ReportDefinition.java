package com.quaneria.relax.system.objects;

import com.quaneria.common.data.objects.n;
import com.quaneria.common.data.objects.t;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

/**
 * A report attached to a screen (WP): its design (JRXML), the compiled runtime data and the
 * parameters asked before a run.
 */
@Entity
@Table(name = "REPORT_DEFINITION")
public class ReportDefinition implements com.quaneria.common.data.objects.i, n, t
{
	@Id
	@GeneratedValue
	private Long reference;
	private String code;
	private String wpName;
	private String description;
	private int reportType;
	private int status;
	@Column(unique = true)
	private String designGuid;
	/** Code of the saved data query that feeds the report, or null for the screen's records. */
	private String query;
	@Lob
	private byte[] design;
	@Lob
	private byte[] runtimeData;
	@Lob
	private byte[] preRunData;
	private long classHash;

	public ReportDefinition()
	{
	}

	public Long getId() { return reference; }
	public Long getReference() { return reference; }
	public Long getReference_2() { return reference; }
	public void setReference(Long reference) { this.reference = reference; }
	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public String getWPName() { return wpName; }
	public void setWPName(String wpName) { this.wpName = wpName; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public int getReportType() { return reportType; }
	public void setReportType(int reportType) { this.reportType = reportType; }
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
	public String getDesignGuid() { return designGuid; }
	public void setDesignGuid(String designGuid) { this.designGuid = designGuid; }
	public String getQuery() { return query; }
	public void setQuery(String query) { this.query = query; }
	/** The design as JRXML (UTF-8). */
	public byte[] getDesign() { return design; }
	public void setDesign(byte[] design) { this.design = design; }
	/** The compiled report (JasperReports' serialized form). */
	public byte[] getRuntimeData() { return runtimeData; }
	public void setRuntimeData(byte[] runtimeData) { this.runtimeData = runtimeData; }
	/** The serialized pre-run data (the parameters). */
	public byte[] getPreRunData() { return preRunData; }
	public void setPreRunData(byte[] preRunData) { this.preRunData = preRunData; }
	/** Hash of the screen class the report was compiled against. */
	public long getClassHash() { return classHash; }
	public void setClassHash(long classHash) { this.classHash = classHash; }
}
