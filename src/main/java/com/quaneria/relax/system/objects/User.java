/*
 * Implements Hibernate's classic Lifecycle without acting on it: onSave, onUpdate and onDelete
 * each return NO_VETO, which lets the operation go ahead, and onLoad is empty. The class also
 * implements eight further interfaces and declares no fields.
 */
package com.quaneria.relax.system.objects;

import com.quaneria.base.acl.c;
import com.quaneria.base.interfaces.an;
import com.quaneria.base.interfaces.o;
import com.quaneria.common.data.ag;
import com.quaneria.common.data.objects.aa;
import com.quaneria.common.data.objects.m;
import com.quaneria.common.data.objects.s;
import com.quaneria.common.data.objects.t;

import java.io.Serializable;

import org.hibernate.Session;
import org.hibernate.classic.Lifecycle;

@SuppressWarnings("serial")
public class User implements c, an, o, ag, aa, m, s, t, Lifecycle
{
	@Override
	public boolean onSave(Session session)
	{
		return NO_VETO;
	}

	@Override
	public boolean onUpdate(Session session)
	{
		return NO_VETO;
	}

	@Override
	public boolean onDelete(Session session)
	{
		return NO_VETO;
	}

	@Override
	public void onLoad(Session session, Serializable id)
	{
	}
}
