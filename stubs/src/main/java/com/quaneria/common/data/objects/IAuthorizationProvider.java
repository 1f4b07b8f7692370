/* Stand-in for the client's row authorization provider interface. */
package com.quaneria.common.data.objects;

import com.quaneria.base.filter.IFilterCondition;
import com.quaneria.common.data.criteria.CriteriaWrapper;
import com.quaneria.common.server.interfaces.IAuthenticationData;

import org.hibernate.criterion.Criterion;

public interface IAuthorizationProvider {

   void appendAuthorizationTerms(com.quaneria.common.data.hibernate.j context, CriteriaWrapper<?> criteria, IAuthenticationData auth, Class<?> type, String scopeCode, Criterion partial);

   IFilterCondition calcAuthorizationTermsFilter(com.quaneria.common.data.hibernate.j context, IAuthenticationData auth, Class<?> type, String scopeCode, IFilterCondition partial);
}
