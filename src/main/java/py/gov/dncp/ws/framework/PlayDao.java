/*
 * Binds the SQL-query DAO base to Ebean's static API. Queries are created through Ebean, and save,
 * update and delete delegate to Ebean, wrapping any exception in DaoException.
 */
package py.gov.dncp.ws.framework;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.SqlQuery;

import py.gov.dncp.ws.exception.DaoException;

/**
 * Clase abstracta para DAOs implementados en Play.
 */
public abstract class PlayDao extends SqlQueryDao {

    /**
     * Final, so every DAO built on this class creates its SqlQuery through Ebean's static entry
     * point.
     */
    @Override
    protected final SqlQuery createSqlQuery(String sql) {
        return Ebean.createSqlQuery(sql);
    }

    @Override
    public boolean save(Object entity) throws DaoException {
        // Returns true only on success; a failure never returns false but surfaces as a
        // DaoException that carries the cause.
        try {
            Ebean.save(entity);
            return true;
        } catch (Exception ex) {
            throw new DaoException(ex);
        }
    }

    @Override
    public boolean update(Object entity) throws DaoException {
        try {
            Ebean.update(entity);
            return true;
        } catch (Exception ex) {
            throw new DaoException(ex);
        }
    }

    @Override
    public boolean delete(Object entity) throws DaoException {
        try {
            Ebean.delete(entity);
            return true;
        } catch (Exception ex) {
            throw new DaoException(ex);
        }
    }
}
