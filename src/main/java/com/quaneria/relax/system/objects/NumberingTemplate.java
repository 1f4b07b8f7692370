/*
 * Persists a code numbering template in G_CODETEMPL under a long key that synchronizeClassHash
 * derives from the schema name, together with the code format, a disabled flag and an edit
 * strategy. Tokens are set from outside and are not stored. preprocessTokens turns the increment
 * tokens into one value per counter slot, and getCounterClassHash caches the key used for
 * counters. After a save, doAfterSave makes sure a NumberingCounter row exists under the
 * template's key, checking for it and creating it while holding the shared LOCK.
 */
package com.quaneria.relax.system.objects;

import com.quaneria.base.common.ac;
import com.quaneria.base.markers.GtEnumeratedItemList;
import com.quaneria.base.string.ae;
import com.quaneria.base.util.z;
import com.quaneria.common.data.objects.b;
import com.quaneria.common.numbering.NumberingTemplateToken;
import com.quaneria.common.numbering.NumberingTemplateTokenIncrement;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.Session;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMemberNames;
import proguard.annotation.KeepClassMembers;

@Entity
@Table(name="G_CODETEMPL")
@Keep
@KeepClassMembers
@KeepClassMemberNames
public class NumberingTemplate implements com.quaneria.common.data.objects.e, Serializable
{	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Shared monitor that doAfterSave holds across the lookup and the creation of the counter row.
	 */
	public static final Object LOCK = new Object();
	
	/**
	 * EDIT_NONE has no entry in getEditStrategy's item list, which offers only 0 and 1.
	 */
	public static final int EDIT_NONE = -1;
	public static final int EDIT_ENABLED = 0;
	public static final int EDIT_DISABLED = 1;
	
	/**
	 * Primary key, which synchronizeClassHash recomputes from the schema name.
	 */
	private long m_ClassHash;

	private String m_SchemaName;
	private boolean m_Disabled;
	private int m_EditStrategy; //  0 ise edit yapılabilir, 1 edit yapılamaz
	
	private String m_CodeFormat;
	
	/**
	 * One value per slot (six of them), rebuilt by preprocessTokens; it is null when there is no
	 * increment token.
	 */
	private transient long[] m_Counters;
	private transient NumberingTemplateToken[] m_Tokens;
	/**
	 * Zero means not yet computed, so a key that is itself zero is recomputed on every call.
	 */
	private transient long m_CounterClassHash = 0;
	
	@Id
	public long getClassHash()
	{
		return m_ClassHash;
	}
	public void setClassHash(long classHash)
	{
		m_ClassHash = classHash;
	}
	
	@Column(length = 200)
	public String getSchemaName()
	{
		return m_SchemaName;
	}
	public void setSchemaName(String schemaName)
	{
		m_SchemaName = schemaName;
	}
	
	public boolean isDisabled()
	{
		return m_Disabled;
	}
	public void setDisabled(boolean disabled)
	{
		m_Disabled = disabled;
	}
	
	@GtEnumeratedItemList(a = "Yapılabilir~0|Yapılmayacak~1")
	public int getEditStrategy()
	{
		return m_EditStrategy;
	}
	public void setEditStrategy(int editStrategy)
	{
		m_EditStrategy = editStrategy;
	}
	
	@Column(length=200)
	public String getCodeFormat()
	{
		return m_CodeFormat;
	}
	public void setCodeFormat(String codeFormat)
	{
		m_CodeFormat = codeFormat;
	}
	
	@Transient
	public NumberingTemplateToken[] getTokens()
	{
		return m_Tokens;
	}
	public void setTokens(NumberingTemplateToken[] tokens)
	{
		m_Tokens = tokens;
	}
	
	@Transient
	public long[] getCounters()
	{
		return m_Counters;
	}
	public void setCounters(long[] counters)
	{
		m_Counters = counters;
	}
	
	@Transient
	public void synchronizeClassHash()
	{
		// The key is replaced only when ae.isEmpty is false for the schema name; otherwise it
		// keeps whatever was set.
		if(!ae.isEmpty(m_SchemaName))
			m_ClassHash = ac.a(m_SchemaName);
	}
	
	@Transient
	public void preprocessTokens()
	{
		// Six slots, matching the accepted increment indexes 1 to 6.
		long[] counters = new long[6];
		boolean bHasIncrement = false;

		//find widths of counters...
		if(m_Tokens != null)
			for(int idx = 0; idx < m_Tokens.length; idx++)
			{
				NumberingTemplateToken token = m_Tokens[idx];
				if(token instanceof NumberingTemplateTokenIncrement)
				{
					bHasIncrement = true;
					NumberingTemplateTokenIncrement increment = (NumberingTemplateTokenIncrement)token;
					// Indexes outside 1 to 6 are skipped, and valid ones become zero-based slots,
					// so index 3 uses counters[2].
					int slotIndex = increment.getIndex();
					if((slotIndex <= 0) || (slotIndex > 6))
						continue;

					slotIndex--;
					long currMax = counters[slotIndex];
					// The first token for a slot sets its pad length, and later tokens with a
					// positive pad keep the smaller value: pads 5 then 3 leave 3, while a later
					// pad of 0 leaves 5.
					if(currMax == 0)
						counters[slotIndex] = increment.getPadLength();
					else if(increment.getPadLength() > 0)
						counters[slotIndex] = Math.min(currMax, increment.getPadLength());
				}
			}

		// Only templates with at least one increment token get counters; all others end with
		// m_Counters set to null.
		if(bHasIncrement)
		{
			int idx, cnt = counters.length;

			for(idx = 0; idx < cnt; idx++)
			{
				long value = counters[idx];
				// Slots still at zero or below, including unused ones, default to 8 before the
				// value passes through z.a.
				counters[idx] = ((value <= 0) ? 8 : value);
				counters[idx] = z.a((int)counters[idx]);
			}

			m_Counters = counters;
		}
		else
			m_Counters = null;
	}

	@Transient
	public static long calculateClassHash(String schemaName)
	{
		// A null name gives 0, the same value that getCounterClassHash treats as not yet computed.
		return (schemaName != null) ? ac.a(schemaName) : 0;
	}

	@Transient
	public long getCounterClassHash()
	{
		// Computed once and cached: when ae.isEmpty is true for the schema name the stored key is
		// used, otherwise calculateClassHash runs. The result can therefore differ from
		// m_ClassHash when the key was set directly and not by synchronizeClassHash.
		if(m_CounterClassHash == 0)
			m_CounterClassHash = ae.isEmpty(m_SchemaName) ? m_ClassHash : calculateClassHash(m_SchemaName);
		
		return m_CounterClassHash;
	}
	
	@Override
	public void doAfterSave(b poContext)
	{
		Session loSession = poContext.a;
		// The check and the insert share one lock, so two saves in this JVM cannot both find no
		// counter and both insert one.
		synchronized(LOCK)
		{
    		//check the counter
    		NumberingCounter loCounter = loSession.get(NumberingCounter.class, m_ClassHash);
    		if(loCounter == null)
    		{
    			//create counter entry...
    			loCounter = new NumberingCounter();
    			loCounter.setClassHash(m_ClassHash);
    			loSession.save(loCounter);
    			// Flushing inside the lock sends the insert to the database before LOCK is
    			// released.
    			loSession.flush();
    		}		    
		}
	}	
}
