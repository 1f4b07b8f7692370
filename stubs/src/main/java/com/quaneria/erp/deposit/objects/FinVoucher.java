/* Stand-in for an ERP module's coded business entity: a voucher numbered by its template, filed under a category, restricted by an authorisation code. */
package com.quaneria.erp.deposit.objects;

import com.quaneria.relax.system.objects.AuthorizationCode;
import com.quaneria.relax.system.objects.DataCardBase;
import com.quaneria.relax.system.objects.GenericCategory;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "FIN_VOUCHER")
public class FinVoucher extends DataCardBase {
    private static final long serialVersionUID = 1L;

    private String description;
    private GenericCategory category;
    private AuthorizationCode authCode;

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    @ManyToOne
    public GenericCategory getCategory() { return category; }
    public void setCategory(GenericCategory category) { this.category = category; }
    @ManyToOne
    public AuthorizationCode getAuthCode() { return authCode; }
    public void setAuthCode(AuthorizationCode authCode) { this.authCode = authCode; }
}
