/*
 * Routes GET requests by hand ahead of Play's own router: "/licitaciones" goes to the list action,
 * "/licitaciones/<digits>" goes to the by-id action, and anything else goes to the default
 * routing. Each matched action is wrapped as a Scala zero-argument function together with a
 * handler definition that names the controller method and its parameter types. Play's Java invoker
 * factory then turns that pair into a handler.
 */
import controllers.Licitaciones;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import play.GlobalSettings;
import play.api.mvc.Handler;
import play.core.Router;
import play.mvc.Http;
import play.mvc.Result;

import scala.collection.JavaConversions;
import scala.runtime.AbstractFunction0;

/**
 * Rutas del ejemplo, escritas a mano: el compilador de rutas de Play necesita sbt.
 */
public class Global extends GlobalSettings {

	/**
	 * Only digits match, so a path like "/licitaciones/abc" falls through to the default router.
	 */
	private static final Pattern POR_ID = Pattern.compile("/licitaciones/(\\d+)");

	@Override
	public Handler onRouteRequest(Http.RequestHeader request) {

		if ("GET".equals(request.method())) {

			if ("/licitaciones".equals(request.path())) {

				return accion("lista", Licitaciones::lista);

			}

			Matcher porId = POR_ID.matcher(request.path());

			if (porId.matches()) {

				// The group holds only digits, but a number above Long.MAX_VALUE still makes
				// Long.valueOf throw NumberFormatException.
				Long id = Long.valueOf(porId.group(1));

				return accion("porId", () -> Licitaciones.porId(id), Long.class);

			}

		}

		return super.onRouteRequest(request);

	}

	private static Handler accion(String metodo, Callable<Result> accion, Class<?>... tipos) {

		AbstractFunction0<Result> llamada = new AbstractFunction0<Result>() {

			@Override
			public Result apply() {

				try {

					return accion.call();

				} catch (Exception ex) {

					// apply cannot declare checked exceptions, so whatever the action throws is
					// rethrown wrapped in a RuntimeException.
					throw new RuntimeException(ex);

				}

			}

		};

		Router.HandlerDef definicion = new Router.HandlerDef(Global.class.getClassLoader(), "",
				Licitaciones.class.getName(), metodo, JavaConversions.asScalaBuffer(Arrays.asList(tipos)),
				"GET", "", "");

		return Router.HandlerInvokerFactory$.MODULE$.wrapJava().createInvoker(llamada, definicion).call(llamada);

	}

}
