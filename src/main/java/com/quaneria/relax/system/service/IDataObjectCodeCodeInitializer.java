/*
 * Loads numbering templates by template code through a Hibernate session, caches them, and
 * produces the next code for a data object. The constructor stores the newest instance in a static
 * field that getInstance returns. Both lookup paths check one shared map while holding its lock.
 * On a miss, the template is fetched by a class hash of the code and its code format is turned
 * into tokens. Either the template or a shared empty placeholder is then cached, so a missing,
 * disabled or unparsable template is not fetched again until clearCache empties the map.
 */
package com.quaneria.relax.system.service;

import com.quaneria.common.data.hibernate.o;
import com.quaneria.common.data.objects.j;
import com.quaneria.common.data.objects.v;
import com.quaneria.common.numbering.NumberingTemplateSegment;
import com.quaneria.common.numbering.d;
import com.quaneria.common.numbering.e;
import com.quaneria.relax.system.objects.NumberingTemplate;

import java.util.HashMap;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.engine.spi.SessionImplementor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import proguard.annotation.Keep;

@Keep
public class IDataObjectCodeCodeInitializer {
    /**
     * Each construction overwrites this field, and it stays null until the first construction, in
     * which case the insert listener generates no code.
     */
    private static IDataObjectCodeCodeInitializer instance;
    // cached in place of templates that are missing or unusable
    private static final NumberingTemplate EMPTY_TEMPLATE = new NumberingTemplate();
    private Logger log = LoggerFactory.getLogger(IDataObjectCodeCodeInitializer.class);
    /**
     * Keyed by template code, holding either a usable template or EMPTY_TEMPLATE. Every read and
     * write synchronizes on this map itself.
     */
    private Map<String, NumberingTemplate> templateCache;

    public IDataObjectCodeCodeInitializer() {
        instance = this;
        templateCache = new HashMap<>();
    }

    public static IDataObjectCodeCodeInitializer getInstance() {
        return instance;
    }

    /**
     * A missing or disabled template yields EDIT_NONE, and otherwise the template's own strategy
     * is returned.
     */
    public int getEditStrategy(Session session, j dataObject) {
        NumberingTemplate template = getCachedTemplate(session, dataObject.getNumberingTemplate());
        if (template == null || template.isDisabled()) {
            return NumberingTemplate.EDIT_NONE;
        }

        return template.getEditStrategy();
    }

    /**
     * A cached placeholder maps to null. A miss calls loadTemplate while the lock is still held,
     * so concurrent lookups for any code wait on that database load.
     */
    private NumberingTemplate getCachedTemplate(Session session, String code) {
        synchronized (templateCache) {
            NumberingTemplate t = templateCache.get(code);
            if (t != null) {
                if (t == EMPTY_TEMPLATE) {
                    return null;
                }
            } else {
                t = loadTemplate(session, code);
            }
            return t;
        }
    }

    /**
     * A null code returns null and caches nothing.
     */
    private NumberingTemplate loadTemplate(Session session, String code) {
        try {
            if (code != null) {
                NumberingTemplate template = null;
                if (session != null) {
                    // The lookup key is the class hash of the code under the property name
                    // classHash, not the code string itself.
                    template = (NumberingTemplate) o.a(session, NumberingTemplate.class, "classHash", NumberingTemplate.calculateClassHash(code));
                    if (template != null) {
                        if (template.isDisabled()) {
                            template = null;
                        } else {
                            // A disabled template, or one whose code format gives a null or empty
                            // segment array, is treated as absent.
                            NumberingTemplateSegment[] ts = d.a(template.getCodeFormat());
                            if (ts != null && ts.length > 0) {
                                template.setTokens(new e().a(ts));
                                template.preprocessTokens();
                            } else {
                                template = null;
                            }
                        }
                    }
                }
                // A null session, no matching row or an unusable format all cache the placeholder.
                // For example, after a miss on code INV, later calls return null without querying
                // until clearCache runs.
                templateCache.put(code, template != null ? template : EMPTY_TEMPLATE);
                return template;
            }
        } catch (Exception ex) {
            // An exception caches nothing, so the next call tries the load again.
            o.a(ex);
            log.error("getNumberingTemplate", ex);
        }
        return null;
    }

    /**
     * Identical steps to loadTemplate, but it takes the SessionImplementor that generateCode
     * receives.
     */
    private NumberingTemplate loadTemplateFromImplementor(SessionImplementor session, String code) {
        try {
            if (code != null) {
                NumberingTemplate template = null;
                if (session != null) {
                    template = (NumberingTemplate) o.a(session, NumberingTemplate.class, "classHash", NumberingTemplate.calculateClassHash(code));
                    if (template != null) {
                        if (template.isDisabled()) {
                            template = null;
                        } else {
                            NumberingTemplateSegment[] ts = d.a(template.getCodeFormat());
                            if (ts != null && ts.length > 0) {
                                template.setTokens(new e().a(ts));
                                template.preprocessTokens();
                            } else {
                                template = null;
                            }
                        }
                    }
                }
                templateCache.put(code, template != null ? template : EMPTY_TEMPLATE);
                return template;
            }
        } catch (Exception ex) {
            o.a(ex);
            log.error("getNumberingTemplate", ex);
        }
        return null;
    }

    /**
     * Returns null for instances of v, for a missing or disabled template, and for any Throwable,
     * which is logged. The insert listener counts each null as a failed try, up to its 50-try
     * limit.
     */
    public String generateCode(SessionImplementor session, j dataObject) {
        if (dataObject instanceof v) {
            return null;
        }
        try {
            String numberingTemplate = dataObject.getNumberingTemplate();
            NumberingTemplate template;
            // The check and the load run as one step under the lock, so two threads missing the
            // same code do not both store an entry.
            synchronized (templateCache) {
                template = templateCache.get(numberingTemplate);
                if (template != null) {
                    if (template == EMPTY_TEMPLATE) {
                        return null;
                    }
                } else {
                    template = loadTemplateFromImplementor(session, numberingTemplate);
                }
            }
            // A null here means the load found nothing usable, had a null code or failed.
            if (template == null || template.isDisabled()) {
                return null;
            }
            // This call runs outside the cache lock, so generating a code never blocks other
            // template lookups.
            return NumberingCodeGenerator.nextCode(session, template, false);
        } catch (Throwable t) {
            o.a(t);
            log.error("preInsert", t);
        }
        return null;
    }

    /**
     * The argument is ignored. Every entry, placeholders included, is dropped, so each code is
     * reloaded on its next use.
     */
    public void clearCache(NumberingTemplate t) {
        synchronized (templateCache) {
            templateCache.clear();
        }
    }
}
