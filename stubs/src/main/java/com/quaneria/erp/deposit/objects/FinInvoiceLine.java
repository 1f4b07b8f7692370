/* Stand-in for an ERP module's business entity: one line of an invoice. */
package com.quaneria.erp.deposit.objects;

import com.quaneria.base.interfaces.IDataObject;

import javax.persistence.*;
import java.math.BigDecimal;

@Entity
@Table(name = "FIN_INVOICE_LINE")
public class FinInvoiceLine implements IDataObject {
    @Id
    @GeneratedValue
    private Long reference;
    @ManyToOne
    private FinInvoice invoice;
    private int lineNo;
    private String description;
    private BigDecimal quantity;
    private BigDecimal unitPrice;
    private BigDecimal amount;

    public Long getReference() { return reference; }
    public void setReference(Long reference) { this.reference = reference; }
    public FinInvoice getInvoice() { return invoice; }
    public void setInvoice(FinInvoice invoice) { this.invoice = invoice; }
    public int getLineNo() { return lineNo; }
    public void setLineNo(int lineNo) { this.lineNo = lineNo; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public BigDecimal getQuantity() { return quantity; }
    public void setQuantity(BigDecimal quantity) { this.quantity = quantity; }
    public BigDecimal getUnitPrice() { return unitPrice; }
    public void setUnitPrice(BigDecimal unitPrice) { this.unitPrice = unitPrice; }
    public BigDecimal getAmount() { return amount; }
    public void setAmount(BigDecimal amount) { this.amount = amount; }
}
