/*
 * DAO that runs native SQL through the current JPA entity manager and turns each result into an
 * Ebean SqlRow keyed by column name. Native JPA results carry no column names, so these are read
 * from JDBC metadata. The parameters are first inlined as literals into the SQL text, that
 * rendered text is prepared on a connection borrowed from Hibernate's connection provider, and the
 * names are cached per rendered text. The query methods wrap every failure in BaseException, which
 * parses any bracketed code out of the message.
 */
package py.gov.dncp.ws.framework;

import com.avaje.ebean.SqlRow;
import com.avaje.ebeaninternal.server.query.DefaultSqlRow;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;

import javax.persistence.Query;

import org.hibernate.Session;
import org.hibernate.connection.ConnectionProvider;
import org.hibernate.impl.SessionFactoryImpl;

import play.Logger;
import play.db.jpa.JPA;

import py.gov.dncp.ws.exception.BaseException;
import py.gov.dncp.ws.exception.DaoException;

public abstract class JpaDao extends
		BaseDao<Query, List<SqlRow>, SqlRow> {

	/**
	 * Keyed by rendered SQL, so each distinct set of parameter values adds its own entry; cleared
	 * on every YAML load.
	 */
	private Map<String, String[]> columnNamesCache = new HashMap<String, String[]>();

	@Override
	protected void postLoadYml(String ymlName) {
		this.columnNamesCache.clear();
	}

	/**
	 * Borrows a JDBC connection straight from Hibernate's provider, apart from the entity
	 * manager's own connection; closeConnection hands it back to the same provider.
	 */
	private Connection getConnection() throws SQLException {

		Logger.trace("getConnection()");
		
		Session hibernateSession = JPA.em().unwrap(Session.class);
		SessionFactoryImpl hibernateSessionFactory =
				(SessionFactoryImpl)hibernateSession.getSessionFactory();
		ConnectionProvider connProvider = 
				hibernateSessionFactory.getConnectionProvider();

		return connProvider.getConnection();

	}

	private void closeConnection(final Connection conn) throws SQLException {

		Logger.trace("closeConnection(conn)");
		
		Session hibernateSession = JPA.em().unwrap(Session.class);
		SessionFactoryImpl hibernateSessionFactory =
				(SessionFactoryImpl)hibernateSession.getSessionFactory();
		ConnectionProvider connProvider = 
				hibernateSessionFactory.getConnectionProvider();

		connProvider.closeConnection(conn);

	}

	@Override
	protected Query createSqlQuery(String sql) {

		return JPA.em().createNativeQuery(sql);

	}

	@Override
	public List<SqlRow> rowListFromQuery(String sql, Object... params) throws BaseException {

		try {

			Query query = this.createSqlQuery(sql);
			this.setRawParams(query, params);

			// The rendered SQL is used only to look up column names; the query itself runs with
			// bound parameters.
			return this.toListMap(this.renderedQuery(sql, params), query.getResultList());

		} catch (Exception e) {

			throw new BaseException(e);

		}

	}

	@Override
	public List<SqlRow> rowListFromQuery(String sql,
			Map<String, Object> params) throws BaseException {

		try {

			Query query = this.createSqlQuery(sql);
			this.setMappedParams(query, params);

			return this.toListMap(this.renderedQuery(sql, params), query.getResultList());

		} catch (Exception e) {

			throw new BaseException(e);

		}

	}

	@Override
	public SqlRow sqlRowFromQuery(String sql, Object... params) throws BaseException {

		try {

			Query query = this.createSqlQuery(sql);
			this.setRawParams(query, params);

			// getSingleResult throws when there are zero rows or several rows, and that surfaces
			// here as BaseException.
			return this.toSqlRow(this.renderedQuery(sql, params), query.getSingleResult());

		} catch (Exception e) {

			throw new BaseException(e);

		}

	}

	@Override
	public SqlRow sqlRowFromQuery(String sql,
			Map<String, Object> params) throws BaseException {

		try {

			Query query = this.createSqlQuery(sql);
			this.setMappedParams(query, params);

			return this.toSqlRow(this.renderedQuery(sql, params), query.getSingleResult());

		}  catch (Exception e) {

			throw new BaseException(e);

		}

	}

	@Override
	protected void setMappedParams(final Query query, 
			final Map<String, Object> queryParams) {

		for (String key: queryParams.keySet()) {

			// Each map key binds the named parameter :key in the SQL.
			query.setParameter(key, queryParams.get(key));

		}

	}

	@Override
	protected void setRawParams(final Query query, final Object... params) {

		for (int i = 0; i < params.length; ++i) {

			// JPA positions are 1-based, so params[0] binds the first placeholder.
			query.setParameter(i + 1, params[i]);

		}

	}

	@Override
	public boolean save(Object entity) throws DaoException {

		try {

			JPA.em().persist(entity);
			return true;

		} catch (Exception ex) {

			throw new DaoException(ex);

		}

	}

	@Override
	public boolean update(Object entity) throws DaoException {

		try {

			JPA.em().merge(entity);
			return true;

		} catch (Exception ex) {

			throw new DaoException(ex);

		}

	}

	@Override
	public boolean delete(Object entity) throws DaoException {

		try {

			JPA.em().remove(entity);
			return true;

		} catch (Exception ex) {

			throw new DaoException(ex);
			
		}

	}


	private List<SqlRow> toListMap(String sql, List<Object> resultList) throws SQLException {

		Logger.trace("toListMap(sql, resultList)");
		
		String[] columnNames = this.getColumnNames(sql);
		// Rows keep the order of the result list.
		List<SqlRow> parsedList = new Vector<SqlRow>();
		SqlRow row;

		for (Object maybeRow: resultList) {

			row = this.toSqlRow(columnNames, maybeRow);

			parsedList.add(row);			

		}

		return parsedList;

	}

	private SqlRow toSqlRow(String renderedSql, Object result) throws SQLException {

		Logger.trace("toSqlRow(renderedSql, result)");
		return this.toSqlRow(this.getColumnNames(renderedSql), result);
		
	}

	private SqlRow toSqlRow(String[] columnNames, Object result) {

		Logger.trace("toSqlRow(columnNames, result)");
		
		SqlRow row = new DefaultSqlRow("true");

		// Multi-column results arrive as Object[], and value i goes under column i. A
		// single-column result arrives as a bare value and goes under the first column name.
		if (result instanceof Object[]) {

			Object[] values = (Object[])result; 

			for (int i = 0; i < values.length; ++i) {

				row.put(columnNames[i], values[i]);

			}

		} else {

			row.put(columnNames[0], result);

		}

		return row;

	}

	private String[] getColumnNames(final String sql) throws SQLException {

		Logger.trace("getColumnNames(sql)");
		
		String[] columnNames = this.columnNamesCache.get(sql);

		if (columnNames == null) {

			columnNames = this.obtainColumnNames(sql);
			this.columnNamesCache.put(sql, columnNames);

		}

		return columnNames;


	}

	private String[] obtainColumnNames(final String sql) throws SQLException {

		Logger.trace("obtainColumnNames(sql)");
		
		Connection connection = this.getConnection();

		// The statement is only prepared, never executed, to read the column count and names from
		// its metadata. The connection is handed back in finally even when preparing fails.
		try (PreparedStatement ps = connection.prepareStatement(sql)) {

			int columns = ps.getMetaData().getColumnCount();
			String[] columnNames = new String[columns];

			for (int i = 0; i < columns; ++i) {

				// Indice 1-based
				columnNames[i] = ps.getMetaData().getColumnName(i + 1);

			}

			return columnNames;

		} finally {

			this.closeConnection(connection);

		}

	}

	private String renderedQuery(final String sql, final Map<String, Object> params) {

		String procesedSql = sql;
		Object param;

		for (String key: params.keySet()) {

			param = params.get(key);

			// \b stops :id from matching the start of :idx, and quoteReplacement keeps $ and \ in
			// values literal. Example: slug o'brien turns :slug into 'o''brien'.
			procesedSql = procesedSql.replaceAll(":" + key + "\\b",
					Matcher.quoteReplacement(this.quotedParam(param)));

		}

		return procesedSql;

	}

	private String quotedParam(final Object param) {

		// Strings are quoted with inner quotes doubled. Anything other than a String or Date uses
		// String.valueOf, so numbers stay bare and null becomes the word null.
		if (param instanceof String) {

			return "'" + ((String)param).replace("'", "''") + "'";

		} else if (param instanceof java.util.Date) {

			// Formato de fecha JDBC, que la base lee como literal
			return "'" + new Timestamp(((java.util.Date)param).getTime()) + "'";

		} else {

			return String.valueOf(param);


		}

	}

	private String renderedQuery(final String sql, final Object... params) {

		String procesedSql = sql;		

		for (int i = 0; i < params.length; ++i) {

			// Each parameter replaces the first remaining ?, so values fill placeholders from left
			// to right: params 5 and "a" turn "x = ? and y = ?" into "x = 5 and y = 'a'".
			procesedSql = procesedSql.replaceFirst("\\?", 
					Matcher.quoteReplacement(this.quotedParam(params[i])));

		}

		return procesedSql;

	}	

}
