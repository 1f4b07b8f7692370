/*
 * Checks that the template authorization provider limits vouchers by authorization code. Rows
 * without a code, and rows whose code is granted for the VOUCHER key, stay visible, while one of
 * the two users sees every row. The rows are saved once before all tests; visible runs the
 * criteria form against them, and filterFormBuildsTheSameTerms checks that
 * calcAuthorizationTermsFilter builds the matching Or of an IsNull and an In term.
 */
package com.quaneria.relax.system.objects;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.quaneria.base.filter.IFilterCondition;
import com.quaneria.bui.filter.a;
import com.quaneria.common.data.criteria.CriteriaWrapper;
import com.quaneria.common.data.hibernate.AuthorizationScope;
import com.quaneria.common.data.hibernate.j;
import com.quaneria.common.server.interfaces.IAuthenticationData;
import com.quaneria.erp.deposit.objects.FinVoucher;
import com.quaneria.relax.client.ErpServer;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.hibernate.Criteria;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DataObjectTemplateAuthProviderTest {

   /**
    * The two users differ only in the value their one method returns: 0 here and 1 for ADMIN,
    * which the assertions treat as the see-all case.
    */
   private static final IAuthenticationData USER = () -> 0;
   private static final IAuthenticationData ADMIN = () -> 1;
   /**
    * Grants the VOUCHER key the AUTH-FIN code only, so AUTH-HR is not granted.
    */
   private static final Map<String, ?> GRANTS = Collections.singletonMap("VOUCHER", Arrays.asList("AUTH-FIN"));
   private static Long finReference;

   @BeforeAll
   static void rows() {
      finReference = ErpServer.inTransaction(session -> {
         AuthorizationCode fin = new AuthorizationCode();
         fin.setCode("AUTH-FIN");
         AuthorizationCode hr = new AuthorizationCode();
         hr.setCode("AUTH-HR");
         session.save(fin);
         session.save(hr);
         // One voucher per code and one with none; each description is its code or open, which is
         // what visible returns.
         for (AuthorizationCode code : new AuthorizationCode[] {fin, hr, null}) {
            FinVoucher voucher = new FinVoucher();
            voucher.setCode("AUTH-" + (code == null ? "OPEN" : code.getCode()));
            voucher.setDescription(code == null ? "open" : code.getCode());
            voucher.setAuthCode(code);
            session.save(voucher);
         }
         // Kept for the In term check in filterFormBuildsTheSameTerms.
         return fin.getReference();
      });
   }

   @SuppressWarnings({"deprecation", "unchecked"})
   private static String visible(IAuthenticationData auth) {
      return ErpServer.inTransaction(session -> {
         // Limits the query to codes beginning with AUTH-, the prefix of the rows saved above.
         Criteria criteria = session.createCriteria(FinVoucher.class).add(org.hibernate.criterion.Restrictions.like("code", "AUTH-%"));
         // The raw Map cast passes the wildcard-typed GRANTS to AuthorizationScope.
         j context = new j(session, new AuthorizationScope((Map) GRANTS));
         new DataObjectTemplateAuthProvider().appendAuthorizationTerms(context, new CriteriaWrapper<FinVoucher>(criteria), auth, FinVoucher.class, "VOUCHER", null);
         return ((java.util.List<FinVoucher>) criteria.list()).stream().map(FinVoucher::getDescription)
            .collect(Collectors.toCollection(TreeSet::new)).toString();
      });
   }

   @Test
   void normalUsersSeeOpenAndGrantedRowsAdminsSeeAll() {
      assertEquals("[AUTH-FIN, open]", visible(USER));
      assertEquals("[AUTH-FIN, AUTH-HR, open]", visible(ADMIN));
   }

   @Test
   @SuppressWarnings({"rawtypes", "unchecked"})
   void filterFormBuildsTheSameTerms() {
      DataObjectTemplateAuthProvider provider = new DataObjectTemplateAuthProvider();
      IFilterCondition filter = ErpServer.inTransaction(session -> provider.calcAuthorizationTermsFilter(
         new j(session, new AuthorizationScope((Map) GRANTS)), USER, FinVoucher.class, "VOUCHER", null));
      a.Or or = assertInstanceOf(a.Or.class, filter);
      assertEquals("authCode", ((a.IsNull) or.conditions[0]).propertyPath);
      // The In term holds the saved code's reference, not its code text.
      assertArrayEquals(new Object[] {finReference}, ((a.In) or.conditions[1]).values);
      // There is no filter at all for the see-all user, nor when no key is given.
      assertNull(provider.calcAuthorizationTermsFilter(null, ADMIN, FinVoucher.class, "VOUCHER", null));
      assertNull(provider.calcAuthorizationTermsFilter(null, USER, FinVoucher.class, null, null));
      // Without a query context no code is granted: only rows without a code remain.
      assertInstanceOf(a.IsNull.class, provider.calcAuthorizationTermsFilter(null, USER, FinVoucher.class, "VOUCHER", null));
   }
}
