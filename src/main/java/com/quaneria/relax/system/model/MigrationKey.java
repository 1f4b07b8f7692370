/*
 * Identifies a migrated record by a type name and a reference string, and also carries a period, a
 * row hash, a description and filter conditions. Equality, the hash code and ordering use only
 * Type and Reference, so keys that differ only in the other state count as the same key in sets
 * and maps. The constructor normalizes the reference and computes the hash once, so both stay
 * fixed for the key's life.
 */
package com.quaneria.relax.system.model;

import com.quaneria.base.common.aq;
import com.quaneria.base.filter.IFilterCondition;
import com.quaneria.base.interfaces.ak;
import com.quaneria.base.string.ae;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Locale;

import org.apache.commons.lang3.builder.CompareToBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMemberNames;
import proguard.annotation.KeepClassMembers;

/**
 * Tip ve normalleştirilmiş referansla karşılaştırılan geçiş anahtarı.
 */
@Keep
@KeepClassMembers
@KeepClassMemberNames
public class MigrationKey implements ak, Serializable, Comparable<MigrationKey> {
    private static final long serialVersionUID = 1L;
    /**
     * Used for display only; equals, hashCode and compareTo ignore it.
     */
    public final long Period;
    public final String Type;
    public final String Reference;

    /**
     * Computed once from Type and the normalized Reference; hashCode returns it, so it matches the
     * two fields that equals compares.
     */
    public final int HashCode;
    private String m_Description;
    private String m_RowHash;

    private IFilterCondition[] m_Filters;

    public MigrationKey(long period, String type, String reference, String rowHash) {
        this.Period = period;
        // The type must be non-null, because intern is called on it.
        this.Type = type.intern();
        this.Reference = normalizeReference(reference);
        this.HashCode = new HashCodeBuilder().append(this.Type).append(this.Reference).toHashCode();
        m_RowHash = rowHash;
    }

    /**
     * Null and empty references come back unchanged. Any other text is lowercased, using the
     * locale from aq.b() when that is non-null and ae.toLowerCase otherwise, then passed through
     * ae.trimFull.
     */
    private String normalizeReference(String reference) {
        if (reference != null && reference.length() > 0) {
            Locale locale = aq.b();
            return ae.trimFull(locale != null
                    ? reference.toLowerCase(locale)
                    : ae.toLowerCase(reference));
        }
        return reference;
    }

    public String getRowHash() {
        return m_RowHash;
    }

    public void setRowHash(String rowHash) {
        m_RowHash = rowHash;
    }

    public String getDescription() {
        return m_Description;
    }

    public void setDescription(String description) {
        m_Description = description;
    }

    public long getPeriod() {
        return Period;
    }

    public String getType() {
        return Type;
    }

    public String getReference() {
        return Reference;
    }

    /**
     * Orders keys by Type, then by Reference; Period, the row hash, the description and the
     * filters play no part.
     */
    @Override
    public int compareTo(MigrationKey key) {
        return new CompareToBuilder()
                .append(Type, key.Type)
                .append(Reference, key.Reference)
                .toComparison();
    }

    @Override
    public int hashCode() {
        return HashCode;
    }

    public IFilterCondition[] getFilters() {
        return m_Filters;
    }

    public void setFilters(IFilterCondition[] filters) {
        m_Filters = filters;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj instanceof MigrationKey) {
            MigrationKey key = (MigrationKey) obj;
            return (ae.areEqual(Type, key.Type) && ae.areEqualNoCase(Reference, key.Reference));
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(64);
        sb.append('(').append(Type)
                .append(", ").append(Reference)
                .append(')');
        return sb.toString();
    }

    /**
     * Without a description this returns the same text as toString and leaves out the period. With
     * one, Period 5, type Acc, reference x1 and description d give "*5 (Acc, x1) [d]"; a zero
     * period drops the "*5 " part.
     */
    public String toDisplayString() {
        if (ae.isEmpty(m_Description)) {
            return toString();
        }

        StringBuilder sb = new StringBuilder(64);
        if (Period != 0L) {
            sb.append('*').append(Period).append(' ');
        }

        sb.append('(').append(Type)
                .append(", ").append(Reference)
                .append(')');
        sb.append(" [").append(m_Description).append(']');
        return sb.toString();
    }

    /**
     * Uses default serialization, so the cached HashCode and the normalized Reference are read
     * back as stored and are not recomputed.
     */
    private void writeObject(ObjectOutputStream stream)
            throws IOException {
        stream.defaultWriteObject();
    }

    private void readObject(ObjectInputStream stream)
            throws IOException, ClassNotFoundException {
        stream.defaultReadObject();
    }
}
