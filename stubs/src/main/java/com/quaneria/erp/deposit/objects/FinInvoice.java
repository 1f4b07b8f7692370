/* Stand-in for an ERP module's business entity: an invoice of a party, with lines. */
package com.quaneria.erp.deposit.objects;

import com.quaneria.base.interfaces.IDataObject;

import javax.persistence.*;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Entity
@Table(name = "FIN_INVOICE")
public class FinInvoice implements IDataObject {
    @Id
    @GeneratedValue
    private Long reference;
    @Column(unique = true)
    private String code;
    @Temporal(TemporalType.DATE)
    private Date date;
    @ManyToOne
    private FinParty party;
    private BigDecimal total;
    @OneToMany(mappedBy = "invoice", cascade = CascadeType.ALL)
    @OrderBy("lineNo")
    private List<FinInvoiceLine> lines = new ArrayList<>();

    public Long getReference() { return reference; }
    public void setReference(Long reference) { this.reference = reference; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public Date getDate() { return date; }
    public void setDate(Date date) { this.date = date; }
    public FinParty getParty() { return party; }
    public void setParty(FinParty party) { this.party = party; }
    public BigDecimal getTotal() { return total; }
    public void setTotal(BigDecimal total) { this.total = total; }
    public List<FinInvoiceLine> getLines() { return lines; }
    public void setLines(List<FinInvoiceLine> lines) { this.lines = lines; }
}
