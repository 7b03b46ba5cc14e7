/*
 * DAO for the example's licitaciones, whose named queries come from "licitaciones.yml". It offers
 * a paged list ordered by "id" and a lookup by id, and both return raw SQL rows.
 */
package dao;

import com.avaje.ebean.SqlRow;

import java.util.HashMap;
import java.util.List;

import py.gov.dncp.ws.exception.BaseException;
import py.gov.dncp.ws.framework.PlayDao;

public class LicitacionDao extends PlayDao {

	@Override
	public String getYamlFile() {

		return "licitaciones.yml";

	}

	public List<SqlRow> lista(final Integer limit, final Integer offset) throws BaseException {

		return this.rowListFromKeyOrderedPaged("licitaciones.paginadas", "id",
				limit, offset, new HashMap<String, Object>());

	}

	public List<SqlRow> porId(final Long id) throws BaseException {

		return this.rowListFromKey("licitaciones.porId", id);

	}

}
