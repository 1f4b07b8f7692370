/* Stand-in for the Orlang library registry Lib: each public field is a library whose functions a script calls as Lib.<Library>.<fn>(...). */
package com.quaneria.orlang.java;

import com.quaneria.orlang.common.GtScriptHeader;
import com.quaneria.relax.client.ErpServer;

import java.util.List;

public final class Lib
{
	@GtScriptHeader(a = "", b = "Queries on the ERP server.")
	public final QueryLibrary Query = new QueryLibrary();

	/** The Query library: HQL on the ERP server with bound parameters. */
	public static final class QueryLibrary
	{
		@GtScriptHeader(a = "hql, parameters", b = "The rows of an HQL query; the parameters bind ?1, ?2, ... in order.")
		public List<?> list(String hql, Object... parameters)
		{
			return ErpServer.inTransaction(session -> {
				org.hibernate.query.Query<?> query = session.createQuery(hql);
				for (int index = 0; index < parameters.length; index++)
					query.setParameter(index + 1, parameters[index]);
				return query.list();
			});
		}

		@GtScriptHeader(a = "hql, parameters", b = "The first row of an HQL query, or null.")
		public Object first(String hql, Object... parameters)
		{
			List<?> rows = list(hql, parameters);
			return rows.isEmpty() ? null : rows.get(0);
		}
	}
}
