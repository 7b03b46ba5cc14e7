/*
 * Serves the list and by-id endpoints. Each one fetches the licitación DAO instance, runs its
 * query, and renders the rows in the negotiated format under a "licitaciones" root with
 * "licitacion" entries.
 */
package controllers;

import dao.LicitacionDao;

import play.mvc.Result;

import py.gov.dncp.ws.framework.NativeServiceController;

public class Licitaciones extends NativeServiceController {

	public static Result lista() throws Exception {

		LicitacionDao dao = getInstance(LicitacionDao.class);

		// Paging comes from the "limit" and "offset" query parameters, which default to 10 and 0.
		return getResult(dao.lista(getQueryParamInteger("limit", 10), getQueryParamInteger("offset", 0)),
				processedAcceptedType(), "licitaciones", "licitacion");

	}

	public static Result porId(Long id) throws Exception {

		LicitacionDao dao = getInstance(LicitacionDao.class);

		return getResult(dao.porId(id), processedAcceptedType(), "licitaciones", "licitacion");

	}

}
