package com.quaneria.relax.system.ext.schema;

import com.quaneria.orlang.common.GtScriptHeader;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMemberNames;
import proguard.annotation.KeepClassMembers;

/**
 * Bir kayıt türünün şemasını kuran, ctx.collection(code) ile dönen nesne.
 */
@Keep
@KeepClassMembers
@KeepClassMemberNames
public class ExtSchemaBuilder
{
    /**
     * The record type's model; every field method adds its field here.
     */
    private final ExtSchemaModel m_Model;

    public ExtSchemaBuilder(ExtSchemaModel model)
    {
        m_Model = model;
    }

    /**
     * The model built so far, for whoever runs the script.
     */
    public ExtSchemaModel getModel()
    {
        return m_Model;
    }

    /** Adı verilen alanı ekler; özellikleri dönen zincirle verilir. */
    @GtScriptHeader(a = "name", b = "Adı verilen alanı ekler; özellikleri dönen zincirle verilir.")
    public ExtFieldBuilder field(String name)
    {
        ExtSchemaModel.Field field = new ExtSchemaModel.Field();
        field.Name = name;
        m_Model.Fields.add(field);
        return new ExtFieldBuilder(field);
    }
}
