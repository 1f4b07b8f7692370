package com.quaneria.relax.system.ext.schema;

import com.quaneria.exception.MessageException;
import com.quaneria.orlang.common.GtScriptHeader;
import com.quaneria.relax.system.ext.FilterFormula;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMemberNames;
import proguard.annotation.KeepClassMembers;

/**
 * Alan metotlarının döndürdüğü, alan özelliklerinin akıcı zinciri.
 */
@Keep
@KeepClassMembers
@KeepClassMemberNames
public class ExtFieldBuilder
{
    /**
     * Every chained call writes straight into this one field model. Each setter stores its
     * argument as given, and a later call to the same setter overwrites the earlier one.
     */
    private final ExtSchemaModel.Field m_Field;

    /**
     * Package-private, so only code in this package wraps a field in a builder.
     */
    ExtFieldBuilder(ExtSchemaModel.Field field)
    {
        m_Field = field;
    }

    /**
     * Lets same-package code read the settings collected by the chain.
     */
    ExtSchemaModel.Field getField()
    {
        return m_Field;
    }

    /** Alan başlığı (Türkçe, İngilizce). */
    @GtScriptHeader(a = "tr, en", b = "Alan başlığı (Türkçe, İngilizce).")
    public ExtFieldBuilder caption(String tr, String en)
    {
        // Both captions are replaced together, and a null argument clears that language.
        m_Field.CaptionTr = tr;
        m_Field.CaptionEn = en;
        return this;
    }

    /** Alan zorunludur. */
    @GtScriptHeader(a = "", b = "Alan zorunlu.")
    public ExtFieldBuilder required()
    {
        m_Field.Required = true;
        return this;
    }

    /** Metin alanı hızlı aramaya girer (başvuru seçiminde yazarak arama, liste arama kutusu).
     * Süzme ve sıralama her alanda zaten vardır. */
    @GtScriptHeader(a = "", b = "Metin alanı hızlı aramaya girer (başvuru seçiminde yazarak arama, liste arama kutusu). Süzme ve sıralama her alanda zaten var.")
    public ExtFieldBuilder indexed()
    {
        m_Field.Indexed = true;
        return this;
    }

    /** Metin alanı en çok uzunluğu. */
    @GtScriptHeader(a = "length", b = "Metin alanı en çok uzunluğu.")
    public ExtFieldBuilder maxLen(int length)
    {
        m_Field.MaxLen = length;
        return this;
    }

    /** Metin alanı büyük harfe çevrilir. */
    @GtScriptHeader(a = "", b = "Metin alanı büyük harfe çevrilir.")
    public ExtFieldBuilder upper()
    {
        m_Field.Upper = true;
        return this;
    }

    /** Yeni kayıtta varsayılan değer. */
    @GtScriptHeader(a = "value", b = "Yeni kayıtta varsayılan değer.")
    public ExtFieldBuilder defaultValue(Object value)
    {
        m_Field.DefaultValue = value;
        return this;
    }

    /** Hesaplanan alan: kayıtta sunucu hesaplar. Örnekler: satırda
     * kardeş alanlar (miktar * fiyat), başlıkta başlık alanları ile satirlar.alan (sütun toplamı)
     * / count(satirlar). Formül dili (İK, ödeme planı ile aynı): round(ifade, basamak),
     * if(koşul, a, b), min, max... */
    @GtScriptHeader(a = "expression", b = "Hesaplanan alan: kayıtta sunucu hesaplar. Satırda kardeş alanlar (miktar * fiyat), başlıkta başlık alanları ile satirlar.alan (sütun toplamı) / count(satirlar). Formül dili (İK, ödeme planı ile aynı): round(ifade, basamak), if(koşul, a, b), min, max...")
    public ExtFieldBuilder calc(String expression)
    {
        m_Field.Calc = expression;
        return this;
    }

    /** Satırların sayısal alanı: toplamı satır tablosunun altlığında gösterilir. */
    @GtScriptHeader(a = "", b = "Satırların sayısal alanı: toplamı satır tablosunun altlığında gösterilir.")
    public ExtFieldBuilder footer()
    {
        m_Field.Footer = true;
        return this;
    }

    /** Alan yeniden adlandırıldı: eski addaki veri korunur. */
    @GtScriptHeader(a = "oldName", b = "Alan yeniden adlandırıldı: eski addaki veri korunur.")
    public ExtFieldBuilder migrateFrom(String oldName)
    {
        m_Field.MigrateFrom = oldName;
        return this;
    }

    /** Enumeration seçeneği: değer ve başlıklar. */
    @GtScriptHeader(a = "value, tr, en", b = "Enumeration seçeneği: değer ve başlıklar.")
    public ExtFieldBuilder item(int value, String captionTr, String captionEn)
    {
        // The list is created only on the first item, so fields without items keep a null list.
        // Items keep call order, and repeated values are appended without a check.
        if (m_Field.EnumItems == null)
            m_Field.EnumItems = new ArrayList<>();

        ExtSchemaModel.EnumItem item = new ExtSchemaModel.EnumItem();
        item.Value = value;
        item.CaptionTr = captionTr;
        item.CaptionEn = captionEn;
        m_Field.EnumItems.add(item);

        return this;
    }

    /**
     * Referans alanı: hedefi seçen ve açan nesne tipi (WP), kanonik adıyla -
     * örn. tipli bir görünüm "com.quaneria.erp.deposit.objects.FinParty_1".
     * Verilmezse sınıfın düz ekranı kullanılır.
     */
    @GtScriptHeader(a = "wp", b = "Referans alanı: hedefi seçen ve açan nesne tipi (WP), kanonik adıyla - örn. tipli bir görünüm \"com.quaneria.erp.deposit.objects.FinParty_1\". Verilmezse sınıfın düz ekranı.")
    public ExtFieldBuilder wp(String wpType)
    {
        m_Field.RefWp = wpType;
        return this;
    }

    /**
     * Referans alanı: seçim koşulu (eşittir; liste verilirse in), örn.
     * .refFilter("roleType", [1, 3]). Başvuru yalnız uyan kayıtları önerir, sunucu kayıtta
     * denetler; birden çok koşul VE ile birleşir.
     */
    @GtScriptHeader(a = "field, value", b = "Referans alanı: seçim koşulu (eşittir; liste verilirse in), örn. .refFilter(\"roleType\", [1, 3]). Başvuru yalnız uyan kayıtları önerir, sunucu kayıtta denetler; birden çok koşul VE ile birleşir.")
    public ExtFieldBuilder refFilter(String field, Object value)
    {
        // Arrays of any element type, primitive ones included, count as a collection. A null value
        // counts as single and maps to "=". For example, [1, 3] gives "in" and 5 gives "=".
        boolean collection = value instanceof Collection || (value != null && value.getClass().isArray());
        return refFilter(field, collection ? "in" : "=", value);
    }

    /**
     * Referans alanı: seçim koşulu; op = != > >= < <= contains starts in notIn empty notEmpty,
     * örn. .refFilter("code", "starts", "A").
     */
    @GtScriptHeader(a = "field, op, value", b = "Referans alanı: seçim koşulu; op = != > >= < <= contains starts in notIn empty notEmpty, örn. .refFilter(\"code\", \"starts\", \"A\").")
    public ExtFieldBuilder refFilter(String field, String op, Object value)
    {
        try
        {
            // The new condition is built on its own and then appended to whatever condition
            // already exists.
            String expr = FilterFormula.toFormula(Collections.singletonList(RefFilterBuilder.build(field, op, value, m_Field.Name)));
            // Repeated calls join with " && ", the existing condition in parentheses so that an OR
            // in it keeps its meaning. An existing "A" plus a new "B" gives "(A) && B".
            String merged = (m_Field.RefCondition == null) ? expr
                : "(" + m_Field.RefCondition + ") && " + expr;
            // Going through refCondition means the merged text is trimmed and stored the same way
            // as a direct condition.
            return refCondition(merged);
        }
        catch (MessageException ex)
        {
            // Rethrown unchecked with the same message and cause, so the fluent method needs no
            // throws clause.
            throw new IllegalArgumentException(ex.getMessage(), ex);
        }
    }

    /**
     * Referans alanı: seçim koşulu, rapor formül dilinde hedefin alanları üzerinde
     * doğru/yanlış ifade, örn. .refCondition("startsWith($F{code}, 'A') && $F{roleType} == 1").
     * Başvuru yalnız uyan kayıtları önerir, sunucu kayıtta denetler.
     */
    @GtScriptHeader(a = "condition", b = "Referans alanı: seçim koşulu, rapor formül dilinde hedefin alanları üzerinde doğru/yanlış ifade, örn. .refCondition(\"startsWith($F{code}, 'A') && $F{roleType} == 1\"). Başvuru yalnız uyan kayıtları önerir, sunucu kayıtta denetler.")
    public ExtFieldBuilder refCondition(String condition)
    {
        // Null or whitespace-only input clears the condition to null. This replaces rather than
        // appends. Calling it after refFilter discards the filters added earlier, while refFilter
        // called after it appends to it.
        m_Field.RefCondition = (condition == null || condition.trim().isEmpty()) ? null : condition.trim();
        return this;
    }

    /**
     * Referans alanı: hedef nesne tipinin ortak (sahibi boş) kayıtlı tarayıcı filtresi,
     * koduyla. Koşulları seçim koşullarıyla VE ile birleşir; başvuru yalnız uyan kayıtları
     * önerir, sunucu kayıtta denetler.
     */
    @GtScriptHeader(a = "code", b = "Referans alanı: hedef nesne tipinin ortak (sahibi boş) kayıtlı tarayıcı filtresi, koduyla. Koşulları seçim koşullarıyla VE ile birleşir; başvuru yalnız uyan kayıtları önerir, sunucu kayıtta denetler.")
    public ExtFieldBuilder refSavedFilter(String code)
    {
        // Null or whitespace-only input clears the saved filter code to null. Any other code is
        // stored trimmed.
        m_Field.RefSavedFilter = (code == null || code.trim().isEmpty()) ? null : code.trim();
        return this;
    }

    /**
     * Referans alanı: hedef kayıt silinince 'restrict' (varsayılan: silme reddedilir),
     * 'cascade' (bu kayıtlar da silinir) ya da 'clear' (alan boşaltılır; zorunlu alanda olmaz).
     */
    @GtScriptHeader(a = "rule", b = "Referans alanı: hedef kayıt silinince 'restrict' (varsayılan: silme reddedilir), 'cascade' (bu kayıtlar da silinir) ya da 'clear' (alan boşaltılır; zorunlu alanda olmaz).")
    public ExtFieldBuilder onDelete(String rule)
    {
        // The rule text is stored exactly as passed.
        m_Field.OnDelete = rule;
        return this;
    }

    /** Sayısal alan en küçük değeri. */
    @GtScriptHeader(a = "value", b = "Sayısal alan en küçük değeri.")
    public ExtFieldBuilder min(Number min)
    {
        // Accepts any Number subtype, and null clears the bound.
        m_Field.Min = min;
        return this;
    }

    /** Sayısal alan en büyük değeri. */
    @GtScriptHeader(a = "value", b = "Sayısal alan en büyük değeri.")
    public ExtFieldBuilder max(Number max)
    {
        m_Field.Max = max;
        return this;
    }
}
