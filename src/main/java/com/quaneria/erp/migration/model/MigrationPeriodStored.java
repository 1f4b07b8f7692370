package com.quaneria.erp.migration.model;

/**
 * The source firm and period a migration project reads from. They give the SQL template variables $FN$, $PN$, $PR$
 * and the zero-padded $FNX$ (3 digits) and $PNX$ (2 digits) used inside source table names.
 */
public class MigrationPeriodStored
{
	private Integer firmNr;
	private Integer periodNr;
	private Integer periodRef;
	private String  firmName;

	/** The firm and period as shown to the user. */
	public String toScopeDisplayText()
	{
		StringBuilder text = new StringBuilder();
		if (firmNr != null) text.append("Firm ").append(firmNr);
		if (firmName != null && !firmName.isEmpty()) text.append(" (").append(firmName).append(')');
		if (periodNr != null) text.append(text.length() > 0 ? ", " : "").append("Period ").append(periodNr);
		return text.toString();
	}

	/** The value of a template variable (FN, PN, PR, FNX, PNX), or null when unknown or unavailable. */
	public Object getVariableValue(String key)
	{
		if (key == null) return null;
		switch (key)
		{
			case "FN":  return firmNr;
			case "PN":  return periodNr;
			case "PR":  return periodRef;
			case "FNX": return (firmNr != null) ? String.format("%03d", firmNr) : null;
			case "PNX": return (periodNr != null) ? String.format("%02d", periodNr) : null;
			default:    return null;
		}
	}

	public void setFirmNr(Integer firmNr)
	{
		this.firmNr = firmNr;
	}

	public void setPeriodNr(Integer periodNr)
	{
		this.periodNr = periodNr;
	}

	public void setPeriodRef(Integer periodRef)
	{
		this.periodRef = periodRef;
	}

	public void setFirmName(String firmName)
	{
		this.firmName = firmName;
	}
}
