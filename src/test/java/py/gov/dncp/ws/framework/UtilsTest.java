/*
 * Unit tests for the Utils conversions, BaseException code parsing, and the pagination and
 * response helpers, using rows built in memory without a database. ServiceControllerTest reuses
 * the fila helper through a static import.
 */
package py.gov.dncp.ws.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.avaje.ebean.SqlRow;
import com.avaje.ebeaninternal.server.query.DefaultSqlRow;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import py.gov.dncp.ws.exception.BaseException;
import py.gov.dncp.ws.exception.DaoException;
import py.gov.dncp.ws.exception.NoResultsetResultsException;

public class UtilsTest {

	/**
	 * Takes alternating column names and values, so fila("id", 1, "nombre", "x") gives two
	 * columns. An odd count throws ArrayIndexOutOfBoundsException, and a non-String name fails the
	 * cast.
	 */
	static SqlRow fila(Object... columnasYValores) {

		SqlRow fila = new DefaultSqlRow("true");

		for (int i = 0; i < columnasYValores.length; i += 2) {

			fila.put((String)columnasYValores[i], columnasYValores[i + 1]);

		}

		return fila;

	}

	@Test
	public void aXMLConAtributos() throws Exception {

		// The expected element holds only fecha and id, so the null "nada" column produces no
		// attribute.
		String xml = Utils.aXML(Arrays.asList(fila("id", 7, "fecha", new Date(0), "nada", null)),
				"licitaciones", "licitacion");

		assertTrue(xml, xml.contains("<licitacion fecha=\"1970-01-01T00:00:00\" id=\"7\"/>"));

		try {

			// An empty list throws NoResultsetResultsException instead of producing an empty
			// document.
			Utils.aXML(new ArrayList<SqlRow>(), "licitaciones", "licitacion");
			fail();

		} catch (NoResultsetResultsException ex) {

		}

	}

	@Test
	public void aJsonPorTipo() {

		SqlRow fila = fila("id", 7, "total", 10L, "monto", new BigDecimal("1.5"), "activa", true,
				"nombre", "Obra", "fecha", new Date(0), "nada", null);

		// Numbers and booleans stay JSON literals, dates become "yyyy-MM-dd HH:mm" text, and null
		// becomes an empty string.
		assertEquals("[{\"id\":7,\"total\":10,\"monto\":1.5,\"activa\":true,\"nombre\":\"Obra\","
				+ "\"fecha\":\"1970-01-01 00:00\",\"nada\":\"\"}]", Utils.aJson(Arrays.asList(fila)).toString());

	}

	@Test
	public void toJsonConFechasComoTexto() throws Exception {

		Map<String, Object> datos = new LinkedHashMap<String, Object>();
		datos.put("fecha", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-17 10:30:00"));
		datos.put("nada", null);

		// Unlike aJson, toJson keeps the seconds in dates and writes null as JSON null.
		assertEquals("{\"fecha\":\"2026-12-17 10:30:00\",\"nada\":null}", Utils.toJson(datos).toString());

	}

	@Test
	public void extraerValores() {

		assertEquals(Arrays.<Object>asList(1, 2),
				Utils.extractValueToList(Arrays.asList(fila("id", 1), fila("id", 2)), "id"));
		// A null list gives an empty list rather than an error.
		assertTrue(Utils.extractValueToList(null, "id").isEmpty());

	}

	@Test
	public void excepcionesConCodigo() {

		// The code is taken from the bracketed number. The message keeps only the text after it
		// and drops the "ERROR: " prefix, while the original message keeps everything.
		BaseException base = new BaseException("ERROR: [404] No existe la licitación");

		assertEquals("404", base.getCode());
		assertEquals("No existe la licitación", base.getMessage());
		assertEquals("ERROR: [404] No existe la licitación", base.getOriginalMessage());

		// The wrapper takes both the code and the message from its cause.
		DaoException envuelta = new DaoException(base);

		assertEquals("404", envuelta.getCode());
		assertEquals("No existe la licitación", envuelta.getMessage());

		// Wrapping a plain RuntimeException also parses its "[500]" code.
		assertEquals("500", new DaoException(new RuntimeException("[500] Falla")).getCode());

	}

	@Test
	public void paginacionYRespuesta() {

		// Reading 20 as the offset and 10 as the page size: 35 items give ceil(35/10) = 4 pages,
		// and offset 20 lies on page 20/10 + 1 = 3.
		Map<String, Object> paginacion = new BaseFacade().generatePaginationMap(20, 10, "id", "asc", 35);

		assertEquals(4, paginacion.get("total_pages"));
		assertEquals(3, paginacion.get("current_page"));
		assertEquals(10, paginacion.get("items_per_page"));

		// hasData is false for null and for empty data, and true only for a non-empty list.
		assertFalse(new FacadeResponse(null).hasData());
		assertFalse(new FacadeResponse(Collections.emptyList()).hasData());
		assertTrue(new FacadeResponse(Arrays.asList(1)).hasData());

	}

}
