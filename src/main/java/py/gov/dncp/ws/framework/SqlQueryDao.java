/*
 * Implements the BaseDao query contract over Ebean SqlQuery. Each method builds a query through
 * the subclass's createSqlQuery, binds positional or named parameters, and then runs findList for
 * many rows or findUnique for a single row. Two of the overloads wrap failures in BaseException;
 * the other two let exceptions propagate unchanged.
 */
package py.gov.dncp.ws.framework;

import com.avaje.ebean.SqlQuery;
import com.avaje.ebean.SqlRow;

import java.util.List;
import java.util.Map;

import py.gov.dncp.ws.exception.BaseException;

/**
 * Esta clase permite implementar interfaces para DAOs con queries en SQL puro.
 */
public abstract class SqlQueryDao extends BaseDao<SqlQuery, List<SqlRow>, SqlRow> {

    @Override
    public List<SqlRow> rowListFromQuery(String sql, Object... params) throws BaseException {
        SqlQuery query = createSqlQuery(sql);
        setRawParams(query, params);
        return query.findList();
    }

    @Override
    public final List<SqlRow> rowListFromQuery(String sql, Map<String, Object> params) throws BaseException {
        // Any failure, including one raised while binding parameters, is rethrown as a
        // BaseException that carries the cause.
        try {
            SqlQuery query = createSqlQuery(sql);
            setMappedParams(query, params);
            return query.findList();
        } catch (Exception e) {
            throw new BaseException(e);
        }

    }

    @Override
    public final SqlRow sqlRowFromQuery(String sql, Object... params) throws BaseException {
        try {
            SqlQuery query = createSqlQuery(sql);
            setRawParams(query, params);
            // findUnique gives null when no row matches.
            return query.findUnique();
        } catch (Exception e) {
            throw new BaseException(e);
        }
    }

    @Override
    public final SqlRow sqlRowFromQuery(String sql, Map<String, Object> params) {
        SqlQuery query = createSqlQuery(sql);
        setMappedParams(query, params);
        return query.findUnique();
    }

    /**
     * Asigna parámetros mapeados al objeto query.
     */
    @Override
    protected void setMappedParams(SqlQuery query, Map<String, Object> params) {
        // Each map key binds the placeholder of the same name; an empty map binds nothing.
        for (String key : params.keySet()) {
            query.setParameter(key, params.get(key));
        }
    }

    /**
     * Asigna parámetros por posición al objeto query.
     */
    @Override
    protected void setRawParams(SqlQuery query, Object... params) {
        for (int i = 0; i < params.length; i++) {
            // JDBC positions start at 1, so params[0] binds the first ? placeholder.
            query.setParameter(i + 1, params[i]);
        }
    }

}
