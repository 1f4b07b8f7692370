/*
 * Stand-in for the ERP server: one in-process Hibernate 5.6 SessionFactory over H2. The database URL comes from the
 * system property "erp.db.url" (default: an in-memory H2 database). The host data facades run on it.
 */
package com.quaneria.relax.client;

import com.quaneria.erp.deposit.objects.FinInvoice;
import com.quaneria.erp.deposit.objects.FinInvoiceLine;
import com.quaneria.erp.deposit.objects.FinParty;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.boot.Metadata;
import org.hibernate.boot.MetadataSources;
import org.hibernate.boot.registry.StandardServiceRegistry;
import org.hibernate.boot.registry.StandardServiceRegistryBuilder;
import org.hibernate.cfg.AvailableSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class ErpServer {
    public static final String URL_PROPERTY = "erp.db.url";
    public static final String DEFAULT_URL = "jdbc:h2:mem:erp;DB_CLOSE_DELAY=-1";

    /** The mapped entities: the host's, the project's own and the sample business entities. */
    private static final List<Class<?>> ENTITIES = new ArrayList<>(List.of(FinParty.class, FinInvoice.class, FinInvoiceLine.class,
            com.quaneria.erp.base.objects.DataProjectionQuery.class, com.quaneria.relax.system.objects.ReportDefinition.class,
            com.quaneria.erp.migration.objects.ExcelImportTemplate.class, com.quaneria.erp.migration.objects.ExcelImportTemplateColumn.class,
            com.quaneria.relax.system.objects.NumberingTemplate.class, com.quaneria.relax.system.objects.NumberingCounter.class,
            com.quaneria.relax.system.objects.GenericCategory.class, com.quaneria.relax.system.objects.GenericCategoryNs.class,
            com.quaneria.relax.system.objects.AuthorizationCode.class, com.quaneria.relax.system.objects.OrgUnitBase.class,
            com.quaneria.relax.system.objects.UserObjectDef.class, com.quaneria.erp.deposit.objects.FinVoucher.class));

    private static Metadata metadata;
    private static SessionFactory sessionFactory;

    private ErpServer() {
    }

    public static synchronized void open() {
        if (sessionFactory != null) {
            return;
        }
        StandardServiceRegistry registry = new StandardServiceRegistryBuilder()
                .applySetting(AvailableSettings.URL, System.getProperty(URL_PROPERTY, DEFAULT_URL))
                .applySetting(AvailableSettings.DIALECT, "org.hibernate.dialect.H2Dialect")
                .applySetting(AvailableSettings.HBM2DDL_AUTO, "update")
                .build();
        MetadataSources sources = new MetadataSources(registry);
        ENTITIES.forEach(sources::addAnnotatedClass);
        metadata = sources.buildMetadata();
        sessionFactory = metadata.buildSessionFactory();
        // Coded records get their next code from their numbering template on insert. The listener runs inside the
        // flush that inserts the record, so its queries must not flush again (that would run the same insert again).
        new com.quaneria.relax.system.service.IDataObjectCodeCodeInitializer();
        org.hibernate.event.spi.PreInsertEventListener codes = new com.quaneria.relax.system.service.IDataObjectCodeBeforeSaveListener();
        sessionFactory.unwrap(org.hibernate.engine.spi.SessionFactoryImplementor.class).getServiceRegistry()
                .getService(org.hibernate.event.service.spi.EventListenerRegistry.class)
                .appendListeners(org.hibernate.event.spi.EventType.PRE_INSERT, (org.hibernate.event.spi.PreInsertEventListener) event -> {
                    org.hibernate.FlushMode mode = event.getSession().getHibernateFlushMode();
                    event.getSession().setHibernateFlushMode(org.hibernate.FlushMode.MANUAL);
                    try {
                        return codes.onPreInsert(event);
                    } finally {
                        event.getSession().setHibernateFlushMode(mode);
                    }
                });
    }

    public static SessionFactory sessionFactory() {
        open();
        return sessionFactory;
    }

    public static Metadata metadata() {
        open();
        return metadata;
    }

    /** Runs the work in one session and transaction; commits when it returns, rolls back when it throws. */
    public static <T> T inTransaction(Function<Session, T> work) {
        try (Session session = sessionFactory().openSession()) {
            session.beginTransaction();
            try {
                T result = work.apply(session);
                session.getTransaction().commit();
                return result;
            } catch (RuntimeException e) {
                session.getTransaction().rollback();
                throw e;
            }
        }
    }
}
