/*
 * Generic DAO base that keeps named SQL in YAML files under conf/consultas, with Q as the query
 * type, L the row list and R a single row. Parsed files are cached per file name in a static map
 * and reloaded when the file's modification time changes. Key-based methods first resolve the SQL
 * text through queryFromYaml and then hand it to the subclass's rowListFromQuery or
 * sqlRowFromQuery. Paging and ordering helpers rewrite placeholders, whose patterns come from
 * configuration, before running the query.
 */
package py.gov.dncp.ws.framework;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import play.Logger;
import play.Play;
import play.libs.Yaml;

import py.gov.dncp.ws.exception.BaseException;
import py.gov.dncp.ws.exception.DaoException;

public abstract class BaseDao<Q, L, R> {

	// Datos de consultas desde YML.

	@SuppressWarnings("unchecked")
	protected static class ConsultasCacheItem {

		/**
		 * A new item starts with an empty map and time 0; loadYml fills both at once through
		 * doLoadYml.
		 */
		protected ConsultasCacheItem() {

			super();
			this.setConsultas(new LinkedHashMap(0));
			this.setConsultasLastModified(0L);

		}

		public Object consultas;
		public long consultasLastModified;

		public Object getConsultas() {

			return consultas;

		}

		public void setConsultas(Object consultas) {

			this.consultas = consultas;

		}

		public long getConsultasLastModified() {

			return consultasLastModified;

		}

		public void setConsultasLastModified(long consultasLastModified) {

			this.consultasLastModified = consultasLastModified;

		}

	}

	/**
	 * Static and keyed by YAML file name, so every subclass naming the same file shares one entry;
	 * it is also the lock that serializes all loadYml calls.
	 */
	protected static HashMap<String, ConsultasCacheItem> consultasCache = new HashMap<String, ConsultasCacheItem>();	

	public abstract String getYamlFile();

	protected abstract Q createSqlQuery(final String sql);

	@SuppressWarnings("unchecked")
	private Object loadYml() {

		String ymlName = this.getYamlFile();
		Logger.trace("loadYml(): YamlFileName: " + ymlName);
		File consultasFile = Play.application().getFile("conf/consultas/" + ymlName);			

		synchronized (consultasCache) {

			// A missing file returns null even when a cached entry exists, and queryFromYaml then
			// returns null for every key.
			if (consultasFile != null && consultasFile.exists()) {

				ConsultasCacheItem cacheItem = consultasCache.get(ymlName);
				if (cacheItem == null) {

					cacheItem = new ConsultasCacheItem();
					doLoadYml(ymlName, consultasFile, cacheItem);
					consultasCache.put(ymlName, cacheItem);

				} else {

					// Reload whenever the stored modification time differs from the file's,
					// whether the file is newer or older.
					synchronized (cacheItem) {

						// Si hay cambio de fecha de modificación, recargar
						// el yml, una sola hebra a la vez
						if (consultasFile.lastModified() != cacheItem.getConsultasLastModified()) {

							doLoadYml(ymlName, consultasFile, cacheItem);

						}

					}

				}

				return cacheItem.getConsultas();

			} else {

				return null;

			}

		}

	}

	private void doLoadYml(String ymlName, File consultasFile, ConsultasCacheItem cacheItem) {

		Logger.trace("RECARGANDO ARCHIVO DE CONSULTAS. ymlName: " + ymlName);
		// Content is read by the resource path /consultas/<name>, while the timestamp comes from
		// conf/consultas/<name>; both must refer to the same file for change detection to match
		// the content.
		cacheItem.setConsultas(Yaml.load("/consultas/" 
				+ ymlName));
		cacheItem.setConsultasLastModified(consultasFile.lastModified());
		
		// Runs on every load, including the first; JpaDao overrides it to drop column names cached
		// for earlier queries.
		this.postLoadYml(ymlName);
		
	}

	protected void postLoadYml(String ymlName) {

		Logger.trace("postLoadYml(" + ymlName + ")");		
		
	}

	public abstract L rowListFromQuery(final String sql, final Object... params) throws BaseException;

	public abstract L rowListFromQuery(final String sql, final Map<String, Object> params) throws BaseException;

	public abstract R sqlRowFromQuery(final String sql, final Object... params) throws BaseException;

	public abstract R sqlRowFromQuery(final String sql, final Map<String, Object> params) throws BaseException;

	protected abstract void setMappedParams(Q query, Map<String, Object> queryParams);

	protected abstract void setRawParams(Q query, Object... params);

	public final L rowListFromKey(final String queryKey, final Object... params) throws BaseException {

		return this.rowListFromQuery(this.queryFromYaml(queryKey), params);

	}

	public final L rowListFromKey(final String queryKey, final Map<String, Object> params) throws BaseException {

		return this.rowListFromQuery(this.queryFromYaml(queryKey), params);

	}

	/**
	 * Each key is a regular expression and each value a replacement in which $ and \ keep their
	 * regex meaning. Replacements run in the map's iteration order, each on the previous result.
	 */
	protected String processReplaces(final String sql, Map<String, String> replaces) {

		String sqlWithReplaces = sql;

		for (String replace: replaces.keySet()) {

			sqlWithReplaces = sqlWithReplaces.replaceAll(replace,
					replaces.get(replace));

		}

		return sqlWithReplaces;

	}

	public final R sqlRowFromKey(final String queryKey, 
			final Object... params) throws BaseException {

		return this.sqlRowFromQuery(
				this.queryFromYaml(queryKey), 
				params);

	}

	public final R sqlRowFromKey(final String queryKey, 
			final Map<String, Object> params) throws BaseException {

		// Any failure, including a BaseException from the subclass, is wrapped here, and the
		// wrapper copies the inner code and message. The Object-varargs overload above does not
		// wrap.
		try {

			return this.sqlRowFromQuery(this.queryFromYaml(queryKey),
					params);

		} catch (Exception e) {

			throw new BaseException(e);

		}

	}

	public final String queryFromYaml(final String key) {

		Object rawYaml = this.loadYml();
		String query;

		// First try the whole key as a top-level entry, such as "listado.all" stored flat.
		if (rawYaml instanceof LinkedHashMap) {

			query = ((LinkedHashMap<String, String>)rawYaml).get(key);

			if (query != null) {

				return query;

			}

		}

		// Alternativa, parsear llaves separadas
		// por puntos
		// Consultas.es.listado.all

		for (String token: key.split("\\.")) {

			// Walks nested maps one dot-separated token at a time, so "Consultas.es.listado.all"
			// reads Consultas, then es, listado and all. A missing token yields null, and once a
			// value that is not a map is reached, the remaining tokens are ignored.
			if (rawYaml instanceof LinkedHashMap) {

				rawYaml = ((LinkedHashMap<String, Object>)rawYaml).
						get(token);

			}

		}

		// Returns null when the file or key is missing; a path that ends on a nested map fails
		// this cast with ClassCastException.
		return (String)rawYaml;

	}

	public abstract boolean save(final Object entity) throws DaoException;

	public abstract boolean update(final Object entity) throws DaoException;

	public abstract boolean delete(final Object entity) throws DaoException;

	protected final R sqlRowBySlug(final String consultasKey,
			final String slug) throws BaseException {

		Logger.trace("sqlRowBySlug(" + consultasKey + ", " + slug + ")");

		Map<String, Object> params = new HashMap<String, Object>();
		// The query text must use the named parameter :slug.
		params.put("slug", slug);

		return this.sqlRowFromKey(consultasKey, params);

	}

	protected final L rowListBySlug(final String consultasKey,
			final String slug) throws BaseException {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("slug", slug);

		return this.rowListFromKey(consultasKey, params);

	}

	/**
	 * The order placeholder is replaced before the pagination placeholders.
	 */
	protected L rowListFromKeyOrderedPaged(final String key, 
			final String orderString, final Integer limit, final Integer offset,
			final Map<String, Object> params) throws BaseException {

		return this.rowListFromQueryOrderedPaged(this.queryFromYaml(key),
				orderString, limit, offset, params);

	}

	protected L rowListFromKeyPaged(final String key, final Integer limit,
			final Integer offset, final Map<String, Object> params) throws BaseException {

		return this.rowListFromQueryPaged(this.queryFromYaml(key), limit, offset, params);

	}

	protected L rowListFromQueryPaged(final String query, final Integer limit,
			final Integer offset, final Map<String, Object> params) throws BaseException {

		String replacedQuery = this.putPaginationParams(query, limit, offset);
		
		return this.rowListFromQuery(replacedQuery, params);

	}

	protected L rowListFromQueryOrderedPaged(final String query,
			final String orderString, final Integer limit,
			final Integer offset, final Map<String, Object> params) throws BaseException {

		String replacedQuery = this.putOrderParam(query, orderString);

		return this.rowListFromQueryPaged(replacedQuery, limit, offset, params);

	}

	protected L rowListFromQueryOrdered(final String query,
			final String orderString, HashMap<String, Object> params) throws BaseException {

		String replacedQuery = this.putOrderParam(query, orderString);

		return this.rowListFromQuery(replacedQuery, params);

	}

	protected String putPaginationParams(final String sql, final Integer limit, final Integer offset) {

		String processedSql = sql;
		// Placeholder patterns come from the limit.param and offset.param settings and are used as
		// regular expressions. Both limit and offset must be non-null. With limit 20 and offset
		// 40, every match becomes "20" and "40".
		processedSql = putGenericParam(processedSql, BaseClass.CONST("limit.param"), limit.toString());
		processedSql = putGenericParam(processedSql, BaseClass.CONST("offset.param"), offset.toString());

		return processedSql;

	}

	protected String putOrderParam(final String sql, final String orderString) {

		// orderString is used as a regex replacement, so a $ or \ in it is read as a group
		// reference or an escape.
		return this.putGenericParam(sql, BaseClass.CONST("order.param"), orderString);

	}

	protected String putGenericParam(final String sql, final String replacePattern, final String replacement) {

		// Replaces every match, not only the first.
		return sql.replaceAll(replacePattern, replacement);

	}

}
