/* Stand-in for an ERP module's business entity: a party (customer or supplier) with a unique code. */
package com.quaneria.erp.deposit.objects;

import com.quaneria.base.interfaces.IDataObject;

import javax.persistence.*;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

@Entity
@Table(name = "FIN_PARTY")
public class FinParty implements IDataObject {
    public enum Kind { CUSTOMER, SUPPLIER }

    @Id
    @GeneratedValue
    private Long reference;
    @Column(unique = true)
    private String code;
    private String name;
    @Enumerated(EnumType.STRING)
    private Kind kind;
    private BigDecimal creditLimit;
    @OneToMany(mappedBy = "party")
    private List<FinInvoice> invoices = new ArrayList<>();

    public Long getReference() { return reference; }
    public void setReference(Long reference) { this.reference = reference; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public Kind getKind() { return kind; }
    public void setKind(Kind kind) { this.kind = kind; }
    public BigDecimal getCreditLimit() { return creditLimit; }
    public void setCreditLimit(BigDecimal creditLimit) { this.creditLimit = creditLimit; }
    public List<FinInvoice> getInvoices() { return invoices; }
    public void setInvoices(List<FinInvoice> invoices) { this.invoices = invoices; }
}
