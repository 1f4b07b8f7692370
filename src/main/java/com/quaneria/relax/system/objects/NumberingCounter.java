/*
 * Holds one persisted row per numbering template with the last value of each of six counter slots,
 * read and written by slot number through getCounter and setCounter.
 */
package com.quaneria.relax.system.objects;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The last values given out by the six counter slots of a numbering template, keyed by the
 * template's counter class hash.
 */
@Entity
@Table(name = "G_CODECOUNTER")
public class NumberingCounter implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * The key is assigned rather than generated, so setClassHash must be called before the row is
	 * saved.
	 */
	@Id
	private long classHash;
	private long counter1;
	private long counter2;
	private long counter3;
	private long counter4;
	private long counter5;
	private long counter6;

	public NumberingCounter()
	{
	}

	public void setClassHash(long classHash) { this.classHash = classHash; }

	/**
	 * The last value of slot 1..6.
	 */
	public long getCounter(int slot)
	{
		// Slots are numbered 1 to 6; any other number, 0 included, throws
		// IllegalArgumentException.
		switch (slot)
		{
			case 1: return counter1;
			case 2: return counter2;
			case 3: return counter3;
			case 4: return counter4;
			case 5: return counter5;
			case 6: return counter6;
			default: throw new IllegalArgumentException("counter slot " + slot);
		}
	}

	public void setCounter(int slot, long value)
	{
		switch (slot)
		{
			case 1: counter1 = value; break;
			case 2: counter2 = value; break;
			case 3: counter3 = value; break;
			case 4: counter4 = value; break;
			case 5: counter5 = value; break;
			case 6: counter6 = value; break;
			default: throw new IllegalArgumentException("counter slot " + slot);
		}
	}
}
