/*
 * Checks that the category criterion matches vouchers of a category and of the categories nested
 * inside its nested-set bounds. The category helper stores a category, its nested-set row and one
 * voucher described by the left bound. Query runs a criteria query with the criterion and returns
 * the matched descriptions, sorted by a TreeSet so database order does not matter.
 */
package com.quaneria.relax.system.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.quaneria.common.data.hibernate.ad;
import com.quaneria.erp.deposit.objects.FinVoucher;
import com.quaneria.relax.client.ErpServer;
import com.quaneria.relax.system.objects.GenericCategory;
import com.quaneria.relax.system.objects.GenericCategoryNs;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Root;

import org.junit.jupiter.api.Test;

class CategoryCollectionCriterionTest {

   private static GenericCategory category(org.hibernate.Session session, int left, int right) {
      GenericCategory category = new GenericCategory();
      session.save(category);
      // The nested-set row is keyed by the class name and the saved category's getReference_2
      // value, with the given left and right bounds.
      session.save(new GenericCategoryNs(GenericCategory.class.getName(), category.getReference_2(), left, right));
      FinVoucher voucher = new FinVoucher();
      voucher.setCode("CAT-" + left);
      voucher.setDescription("in " + left);
      voucher.setCategory(category);
      session.save(voucher);
      return category;
   }

   private static String query(List<GenericCategory> categories) {
      return ErpServer.inTransaction(session -> {
         CriteriaBuilder builder = session.getCriteriaBuilder();
         CriteriaQuery<FinVoucher> query = builder.createQuery(FinVoucher.class);
         Root<FinVoucher> root = query.from(FinVoucher.class);
         CategoryCollectionCriterion criterion = new CategoryCollectionCriterion(null, "category", categories, false);
         query.where(criterion.a(new ad(session, builder, root)));
         return session.createQuery(query).list().stream().map(FinVoucher::getDescription)
            .collect(Collectors.toCollection(TreeSet::new)).toString();
      });
   }

   @Test
   void matchesACategoryAndItsSubCategoriesOnly() {
      GenericCategory[] tree = ErpServer.inTransaction(session -> new GenericCategory[] {
         category(session, 1001, 1006), category(session, 1002, 1003), category(session, 1004, 1005), category(session, 1007, 1008)});
      // The outer category matches itself and both children, but not 1007.
      assertEquals("[in 1001, in 1002, in 1004]", query(Arrays.asList(tree[0])));
      // Two leaves with no children match only their own vouchers.
      assertEquals("[in 1002, in 1007]", query(Arrays.asList(tree[1], tree[3])));
      // Without a nested-set row the category matches by itself.
      GenericCategory loose = ErpServer.inTransaction(session -> {
         GenericCategory category = new GenericCategory();
         session.save(category);
         FinVoucher voucher = new FinVoucher();
         voucher.setCode("CAT-LOOSE");
         voucher.setDescription("loose");
         voucher.setCategory(category);
         session.save(voucher);
         return category;
      });
      assertEquals("[loose]", query(Arrays.asList(loose)));
   }
}
