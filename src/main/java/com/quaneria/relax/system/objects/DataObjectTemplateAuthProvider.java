/*
 * Adds record-level authorization by authCode in two parallel forms: appendAuthorizationTerms adds
 * a Hibernate criterion to the given criteria, and calcAuthorizationTermsFilter returns an
 * IFilterCondition. Both leave admin levels above zero and a null scope code unrestricted. In
 * every other case, each method asks the AuthorizationCodeLookup singleton for the references
 * granted under the scope, passing the AuthorizationScope held in the context. Each then starts
 * from a term on a null authCode and joins it with a term on authCode.reference whenever
 * references came back.
 */
package com.quaneria.relax.system.objects;

import com.quaneria.base.filter.IFilterCondition;
import com.quaneria.common.data.criteria.CriteriaWrapper;
import com.quaneria.common.data.hibernate.AuthorizationScope;
import com.quaneria.common.data.objects.IAuthorizationProvider;
import com.quaneria.common.hibernate.d;
import com.quaneria.common.server.interfaces.IAuthenticationData;

import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

import proguard.annotation.Keep;

@Keep
public class DataObjectTemplateAuthProvider implements IAuthorizationProvider
{
	@Override
	@SuppressWarnings("unchecked")
	public void appendAuthorizationTerms(com.quaneria.common.data.hibernate.j poContext, CriteriaWrapper<?> roCriteria, IAuthenticationData roAuthData, Class<?> roObjectType, String rsAuthScopeCode, Criterion roPartialCriterion)
	{
		// In this case the criteria gets no term at all, whereas the filter method signals the
		// same case by returning null.
		if(roAuthData.getAdminLevel() > 0)
			return;
		if(rsAuthScopeCode != null)
		{
			//get authorized ref. codes
			AuthorizationScope aScope = ((poContext == null) || (poContext.a == null)) ? null : (AuthorizationScope) poContext.a.b(AuthorizationScope.class);
			Long aAuthCodes[] = com.quaneria.relax.system.service.AuthorizationCodeLookup.getInstance().grantedReferences(poContext, aScope, roAuthData, rsAuthScopeCode, true);
			
			//create DIRECT ACCESS terms
			Criterion roTerm = Restrictions.isNull("authCode");
			// With a null or empty result only the isNull term is added, so only records that have
			// no authCode pass it.
			if((aAuthCodes != null) && (aAuthCodes.length > 0))
				roTerm = d.b(roTerm, d.a(poContext != null ? poContext.b : null, "authCode.reference", aAuthCodes));
				
			roCriteria.a(roTerm);
		}
	}
	
	@Override
	public IFilterCondition calcAuthorizationTermsFilter(com.quaneria.common.data.hibernate.j poContext, IAuthenticationData roAuthData, Class<?> roObjectType, String rsAuthScopeCode, IFilterCondition poPartialFilter)
	{
		// Null means no extra condition, both for admins here and for a null scope code below.
		if(roAuthData.getAdminLevel() > 0)
			return null;
		if(rsAuthScopeCode != null)
		{
			//get authorized ref. codes
			AuthorizationScope aScope = ((poContext == null) || (poContext.a == null)) ? null : (AuthorizationScope) poContext.a.b(AuthorizationScope.class);
			Long aAuthCodes[] = com.quaneria.relax.system.service.AuthorizationCodeLookup.getInstance().grantedReferences(poContext, aScope, roAuthData, rsAuthScopeCode, true);
			
			//create DIRECT ACCESS terms
			IFilterCondition roTerm = com.quaneria.bui.filter.a.b("authCode");
			if((aAuthCodes != null) && (aAuthCodes.length > 0))
				roTerm = com.quaneria.bui.filter.a.a(new IFilterCondition[] { roTerm, com.quaneria.bui.filter.a.a("authCode.reference", aAuthCodes) });
				
			return roTerm;
		}
		return null;
	}
}
