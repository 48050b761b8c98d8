/*
 * Lazily builds the one Hibernate session factory that BaseDAO uses, on an H2 file in the
 * workspace while the platform runs and on an in-memory database otherwise. The first
 * getSessionFactory call maps the entity list and lets Hibernate bring the tables in line with the
 * mappings. It then seeds an empty database, and only after that stores the factory for later
 * calls.
 */
package com.eldano.jhaven.dao;

import java.io.File;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Scanner;

import org.eclipse.core.runtime.Platform;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.criterion.Projections;
import org.hibernate.jdbc.Work;
import org.ifmc.qms.hibernate.HibernateException;

import com.eldano.jhaven.dao.dt.*;

/**
 * Owns the Hibernate configuration of the application's database: an H2 file "jhaven" in the
 * workspace when the platform runs, else an in-memory one. The schema comes from the entity
 * mappings; an empty database gets the rows of seed.sql.
 */
public class Activator {

    private static final Activator DEFAULT = new Activator();

    /**
     * Only these classes are mapped; an entity left out gets no table and is unknown to every
     * session.
     */
    private static final Class<?>[] ENTITIES = { Topic.class, TopicLT.class, TopicExport.class, Patient.class,
        Provider.class, Branch.class, User.class, Answer.class, AssessmentDetermination.class,
        AssessmentHistory.class, Measure.class, LockTable.class, AuditTable.class, PreviousExport.class,
        ReportAssessmentErrors.class };

    private SessionFactory sessionFactory;

    public static Activator getDefault() {
        return DEFAULT;
    }

    /**
     * The session factory, built on first use. Its current session is bound to the thread.
     */
    public synchronized SessionFactory getSessionFactory() throws HibernateException {
        // The method is synchronized, so concurrent first calls build a single factory.
        if (sessionFactory == null) {
            try {
                Configuration cfg = new Configuration();
                for (Class<?> entity : ENTITIES) {
                    cfg.addAnnotatedClass(entity);
                }
                cfg.setProperty("hibernate.connection.driver_class", "org.h2.Driver");
                cfg.setProperty("hibernate.connection.url", databaseUrl());
                cfg.setProperty("hibernate.connection.username", "sa");
                cfg.setProperty("hibernate.dialect", "org.hibernate.dialect.H2Dialect");
                // update adds missing tables and columns each time the factory is built and keeps
                // existing rows.
                cfg.setProperty("hibernate.hbm2ddl.auto", "update");
                cfg.setProperty("hibernate.current_session_context_class", "thread");
                cfg.setProperty("hibernate.cache.use_second_level_cache", "true");
                cfg.setProperty("hibernate.cache.provider_class", "org.hibernate.cache.HashtableCacheProvider");
                SessionFactory factory = cfg.buildSessionFactory();
                // The field is set only after seeding succeeds, so a failure leaves it null and
                // the next call starts over.
                seedIfEmpty(factory);
                sessionFactory = factory;
            } catch (RuntimeException e) {
                throw new HibernateException("The database cannot be opened: " + e, e);
            }
        }
        return sessionFactory;
    }

    private static String databaseUrl() {
        if (Platform.isRunning() && Platform.getInstanceLocation() != null && Platform.getInstanceLocation().getURL() != null) {
            // A workspace at /ws gives jdbc:h2:file:/ws/jhaven; H2 adds its own extensions to that
            // base name.
            File db = new File(Platform.getInstanceLocation().getURL().getFile(), "jhaven");
            return "jdbc:h2:file:" + db.getAbsolutePath();
        }
        // DB_CLOSE_DELAY=-1 keeps the in-memory data until the JVM ends, even while no connection
        // is open.
        return "jdbc:h2:mem:jhaven;DB_CLOSE_DELAY=-1";
    }

    /** Runs seed.sql, statement by statement, when there is no user yet. */
    private static void seedIfEmpty(SessionFactory factory) {
        Session s = factory.openSession();
        try {
            s.beginTransaction();
            // Any user row marks the database as seeded, so a reopened file is never seeded twice.
            if (((Number) s.createCriteria(User.class).setProjection(Projections.rowCount()).uniqueResult()).intValue() == 0) {
                // doWork runs on the session's own connection, so the seed rows commit or roll
                // back with this transaction.
                s.doWork(new Work() {
                    public void execute(Connection connection) throws SQLException {
                        InputStream in = Activator.class.getResourceAsStream("seed.sql");
                        // A statement ends at a semicolon followed by optional blanks and then a
                        // line end or the end of input; a semicolon in the middle of a line does
                        // not split it.
                        Scanner sql = new Scanner(in, "UTF-8").useDelimiter(";\\s*(\\r?\\n|$)");
                        Statement st = connection.createStatement();
                        while (sql.hasNext()) {
                            // A chunk made of the line "-- users" and the line "INSERT INTO X
                            // VALUES (1)" runs as just the insert; a chunk of only comment lines
                            // ends empty and is skipped.
                            String statement = sql.next().replaceAll("(?m)^--.*$", "").trim();
                            if (statement.length() > 0) {
                                st.execute(statement);
                            }
                        }
                        st.close();
                        sql.close();
                    }
                });
            }
            s.getTransaction().commit();
        } finally {
            s.close();
        }
    }
}
