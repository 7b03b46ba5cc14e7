/*
 * Tests response building in NativeServiceController and ServiceController inside a started fake
 * application. Before each result is built, a fake GET request with a chosen Accept header is
 * installed as the current HTTP context. The controllers read the query string and the negotiated
 * type from that context and write their response headers into it.
 */
package py.gov.dncp.ws.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static py.gov.dncp.ws.framework.UtilsTest.fila;

import com.avaje.ebean.SqlRow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import play.core.j.JavaHelpers$;
import play.core.j.JavaResults;
import play.mvc.Http;
import play.mvc.Result;
import play.test.FakeApplication;
import play.test.FakeRequest;
import play.test.Helpers;

import py.gov.dncp.ws.exception.BaseException;

public class ServiceControllerTest {

	private static FakeApplication app;

	@BeforeClass
	public static void iniciar() {

		app = Helpers.fakeApplication();
		Helpers.start(app);

	}

	@AfterClass
	public static void detener() {

		Helpers.stop(app);

	}

	/**
	 * Replaces the thread's current context and returns its response header map, where the content
	 * type and CORS headers land. It has to be called before each result whose format depends on
	 * Accept.
	 */
	private static Map<String, String> peticion(String uri, String accept) {

		Http.Context.current.set(JavaHelpers$.MODULE$.createJavaContext(
				new FakeRequest("GET", uri).withHeader("Accept", accept).getWrappedRequest()));

		return Http.Context.current().response().getHeaders();

	}

	/**
	 * Renders rows in the type the current request accepts, with "licitaciones" as the XML root
	 * and "licitacion" for each row.
	 */
	private static Result resultado(List<SqlRow> filas) throws Exception {

		return NativeServiceController.getResult(filas,
				NativeServiceController.processedAcceptedType(), "licitaciones", "licitacion");

	}

	@Test
	public void resultadoSegunAccept() throws Exception {

		List<SqlRow> dos = Arrays.asList(fila("id", 1), fila("id", 2));
		Map<String, String> cabeceras = peticion("/", "application/xml");

		// In XML each row becomes an element whose columns are attributes, and the root tag closes
		// the list.
		assertTrue(Helpers.contentAsString(resultado(dos))
				.endsWith("<licitacion id=\"1\"/><licitacion id=\"2\"/></licitaciones>"));
		assertEquals("application/xml", cabeceras.get("Content-Type"));

		cabeceras = peticion("/", "application/json");

		assertEquals("[{\"id\":1},{\"id\":2}]", Helpers.contentAsString(resultado(dos)));
		// In JSON, a single row is rendered as a bare object rather than a one-element array.
		assertEquals("{\"id\":1}", Helpers.contentAsString(resultado(dos.subList(0, 1))));
		assertEquals("application/json", cabeceras.get("Content-Type"));

		for (String accept: Arrays.asList("application/json", "application/xml")) {

			peticion("/", accept);
			// For both formats an empty row list gives a 404 with a fixed text instead of an empty
			// document.
			Result vacio = resultado(new ArrayList<SqlRow>());

			assertEquals(404, Helpers.status(vacio));
			assertEquals("No se encontraron resultados", Helpers.contentAsString(vacio));

		}

	}

	@Test
	public void parametrosYRespuestasJson() {

		// "offset=abc" is not an integer, so the default 0 comes back; "page" and "estado" are
		// missing and also fall back to their defaults.
		Map<String, String> cabeceras = peticion("/?limit=5&offset=abc&q=obra", "application/json");

		assertEquals(5, ServiceController.getQueryParamInteger("limit", 10).intValue());
		assertEquals(0, ServiceController.getQueryParamInteger("offset", 0).intValue());
		assertEquals(10, ServiceController.getQueryParamInteger("page", 10).intValue());
		assertEquals("obra", ServiceController.getQueryParamString("q", "todas"));
		assertEquals("todas", ServiceController.getQueryParamString("estado", "todas"));

		Result respuesta = ServiceController.jsonResponse(JavaResults.Ok(),
				Collections.singletonMap("id", 1), ServiceController.utf8);

		assertEquals("{\"id\":1}", Helpers.contentAsString(respuesta));
		// jsonResponse also adds a wildcard Access-Control-Allow-Origin header.
		assertEquals("*", cabeceras.get("Access-Control-Allow-Origin"));
		assertEquals("application/json", cabeceras.get("Content-Type"));

		// The "[404]" prefix is split off into the code, and the remaining text becomes the
		// message.
		assertEquals("{\"error\":{\"code\":\"404\",\"message\":\"No existe\"}}",
				ServiceController.exceptionToJson(new BaseException("[404] No existe")).toString());

	}

}
