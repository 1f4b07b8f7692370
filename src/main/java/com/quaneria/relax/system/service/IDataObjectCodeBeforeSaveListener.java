package com.quaneria.relax.system.service;

import com.quaneria.base.string.ae;
import com.quaneria.common.data.hibernate.o;
import com.quaneria.common.data.objects.j;
import com.quaneria.relax.system.objects.DataObjectWithReference;
import com.quaneria.relax.system.objects.NumberingTemplate;

import org.hibernate.event.spi.EventSource;
import org.hibernate.event.spi.PreInsertEvent;
import org.hibernate.event.spi.PreInsertEventListener;
import org.hibernate.query.Query;

import proguard.annotation.Keep;

@Keep
public class IDataObjectCodeBeforeSaveListener implements PreInsertEventListener {
    private static final long serialVersionUID = 1L;

    public boolean onPreInsert(PreInsertEvent event) {
        // Entities of any other type pass through untouched.
        if (!(event.getEntity() instanceof j)) {
            return false;
        }
        j dataObject = (j) event.getEntity();
        // A new code is generated only while the current code still equals the previously
        // generated one, or when the edit policy is EDIT_DISABLED. Otherwise a code the user typed is kept.
        boolean shouldGenerate = ae.areEqual(dataObject.getGeneratedCode(), dataObject.getCode()) || dataObject.getCodeEditPolicy() == NumberingTemplate.EDIT_DISABLED;
        if (shouldGenerate) {
            IDataObjectCodeCodeInitializer codeGenerator = IDataObjectCodeCodeInitializer.getInstance();
            // No initializer is registered until one has been constructed. Until then, inserts
            // keep whatever code the entity already has.
            if (codeGenerator == null) {
                return false;
            }

            String code;
            int tries = 0;

            // retry until an unused code is generated, giving up after 50 attempts
            do {
                // The post-increment allows exactly 50 generate-and-check rounds (tries 0 to
                // 49). On the 51st pass it gives up, and the entity and event state are left
                // unchanged.
                if (tries++ >= 50) {
                    return false;
                }
                // A null code also repeats the loop. A generator that keeps returning null
                // therefore uses up all 50 rounds and leaves the old code in place.
                code = codeGenerator.generateCode(event.getSession(), dataObject);
            } while (isCodeTaken(event.getSession(), dataObject, code) || code == null);

            // Hibernate inserts from the event state array, not by re-reading the entity. The
            // state array and the entity both need the new code, or the row and the in-memory
            // object would disagree.
            o.a(event.getState(), code, "code", event.getPersister().getPropertyNames());
            dataObject.setCode(code);
        }
        return false;
    }

    /**
     * Reports whether any row already carries this code. With no session it always answers "free",
     * so the first generated code is accepted.
     */
    private boolean isCodeTaken(EventSource session, j dataObject, String code) {
        if (session != null) {
            Class clazz = dataObject.getClass();
            if (dataObject instanceof DataObjectWithReference) {
                // When a locking class is given, uniqueness is checked across that class instead
                // of the entity's own class.
                Class other = ((DataObjectWithReference) dataObject).toLockingClass();
                if (other != null) {
                    clazz = other;
                }
            }
            Query query = session.createQuery("select 1 from " + clazz.getCanonicalName() + " where code=:code");
            query.setParameter("code", code);
            // One matching row is enough to call the code taken.
            query.setMaxResults(1);
            return query.uniqueResult() != null;
        }
        return false;
    }
}
