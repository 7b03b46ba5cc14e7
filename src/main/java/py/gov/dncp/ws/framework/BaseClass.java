/*
 * Shared base offering one static Guice injector, built with no modules when the class loads, plus
 * a lookup of string settings in the Play application configuration.
 */
package py.gov.dncp.ws.framework;

import com.google.inject.Guice;
import com.google.inject.Injector;

import play.Play;

public class BaseClass {

	protected BaseClass() {

	}

	private static Injector injector = Guice.createInjector();

	public final static <A> A getInstance(Class<A> clazz) {

		return injector.getInstance(clazz);

	}

	public final static String CONST(final String nombreConstante) {

		return Play.application().configuration().getString(nombreConstante);

	}
	
}
