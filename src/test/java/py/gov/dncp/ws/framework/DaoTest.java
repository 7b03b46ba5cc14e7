/*
 * Integration tests for the DAO classes against two in-memory H2 databases, "default" and "otra",
 * inside a started fake Play application. Setup creates a licitacion table in both databases but
 * seeds three rows only through the PlayDao subclass, so the Ebean DAO built with "otra" finds
 * nothing. The Play, Ebean and JPA variants run the same named queries from "pruebas.yml", and the
 * JPA variant has to run inside JPA.withTransaction. Writes for all three variants go through one
 * shared helper that saves, updates, reads back and deletes a row.
 */
package py.gov.dncp.ws.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.avaje.ebean.SqlRow;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import play.db.DB;
import play.db.jpa.JPA;
import play.libs.F;
import play.test.FakeApplication;
import play.test.Helpers;

import py.gov.dncp.ws.exception.DaoException;

public class DaoTest {

	public static class LicitacionDao extends PlayDao {

		@Override
		public String getYamlFile() { return "pruebas.yml"; }

	}

	/**
	 * Constructed with "otra"; its query below returns no rows, which ties it to the second,
	 * unseeded database.
	 */
	public static class OtraDao extends EbeanDao {

		public OtraDao() { super("otra"); }

		@Override
		public String getYamlFile() { return "pruebas.yml"; }

	}

	public static class LicitacionJpaDao extends JpaDao {

		@Override
		public String getYamlFile() { return "pruebas.yml"; }

	}

	/**
	 * Setup gives each name its own driver, "jdbc:h2:mem:<name>" URL, Ebean entity list and table.
	 */
	private static final String[] BASES = { "default", "otra" };

	private static FakeApplication app;

	@BeforeClass
	public static void iniciar() throws Exception {

		Map<String, Object> conf = new HashMap<String, Object>();

		for (String base: BASES) {

			conf.put("db." + base + ".driver", "org.h2.Driver");
			conf.put("db." + base + ".url", "jdbc:h2:mem:" + base);
			// Registers the Licitacion entity with the Ebean server of each database.
			conf.put("ebean." + base, Licitacion.class.getName());

		}

		// Only the default database gets a JNDI name and a JPA persistence unit;
		// instanciasYConstantes reads the JNDI name back through BaseClass.CONST.
		conf.put("db.default.jndiName", "DefaultDS");
		conf.put("jpa.default", "defaultPersistenceUnit");
		// Play evolutions are off, so the schema comes only from the create statements below.
		conf.put("evolutionplugin", "disabled");

		app = new FakeApplication(new File("src/test"), DaoTest.class.getClassLoader(),
				conf, new ArrayList<String>(), null);
		// The application must be running before DB.getConnection and the DAO calls that follow.
		Helpers.start(app);

		for (String base: BASES) {

			Connection conn = DB.getConnection(base);
			// The columns match the Licitacion entity's id, nombre and slug properties.
			conn.createStatement().execute("create table licitacion "
					+ "(id bigint primary key, nombre varchar(100), slug varchar(100))");
			conn.close();

		}

		LicitacionDao dao = BaseClass.getInstance(LicitacionDao.class);

		// Seeds ids 1 to 3 named "Obra 1" to "Obra 3". The entity constructor sets their slugs to
		// "lic-1" to "lic-3", which consultasPorSlug looks up.
		for (long id = 1; id <= 3; ++id) {

			dao.save(new Licitacion(id, "Obra " + id));

		}

	}

	@AfterClass
	public static void detener() {

		Helpers.stop(app);

	}

	/**
	 * Builds the single "nombre" parameter for the "porNombre" query; a null name is stored as a
	 * null value.
	 */
	private static Map<String, Object> nombre(String nombre) {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("nombre", nombre);

		return params;

	}

	@Test
	public void consultasDelYamlPorClave() throws Exception {

		LicitacionDao dao = BaseClass.getInstance(LicitacionDao.class);

		assertEquals(3, dao.rowListFromKey("licitaciones.todas").size());
		assertEquals("Obra 2", dao.sqlRowFromKey("licitaciones.porId", 2L).getString("nombre"));
		assertEquals(1, dao.rowListFromKey("porNombre", nombre("Obra 3")).size());
		assertEquals(3L, dao.sqlRowFromKey("porNombre", nombre("Obra 3")).getLong("id").longValue());

		// EbeanDao consulta su propio servidor, vacío
		assertTrue(BaseClass.getInstance(OtraDao.class).rowListFromKey("licitaciones.todas").isEmpty());

	}

	@Test
	public void consultasPorSlug() throws Exception {

		LicitacionDao dao = BaseClass.getInstance(LicitacionDao.class);

		assertEquals("Obra 2", dao.sqlRowBySlug("licitaciones.porSlug", "lic-2").getString("nombre"));
		assertEquals(1, dao.rowListBySlug("licitaciones.porSlug", "lic-3").size());

	}

	@Test
	public void consultaPaginadaYOrdenada() throws Exception {

		LicitacionDao dao = BaseClass.getInstance(LicitacionDao.class);
		// Here 2 is the limit and 1 the offset. Ordered "id desc", the rows are 3, 2, 1; skipping
		// one and taking two leaves ids 2 then 1.
		List<SqlRow> filas = dao.rowListFromKeyOrderedPaged("licitaciones.paginadas",
				"id desc", 2, 1, new HashMap<String, Object>());

		assertEquals(Arrays.<Object>asList(2L, 1L), Utils.extractValueToList(filas, "id"));

	}

	@Test
	public void consultasNativasJpa() throws Throwable {

		final LicitacionJpaDao dao = BaseClass.getInstance(LicitacionJpaDao.class);

		// The JPA DAO needs an active JPA transaction, so its queries run inside withTransaction.
		JPA.withTransaction(() -> {

			assertEquals(3, dao.rowListFromKey("licitaciones.todas").size());
			assertEquals("Obra 1", dao.rowListFromKey("porNombre", nombre("Obra 1")).get(0).getString("nombre"));
			assertEquals(1L, dao.sqlRowFromKey("porNombre", nombre("Obra 1")).getLong("id").longValue());

			return null;

		});

	}

	@Test
	public void filaJpaConParametroPosicional() throws Throwable {

		final LicitacionJpaDao dao = BaseClass.getInstance(LicitacionJpaDao.class);

		SqlRow fila = JPA.withTransaction(() -> dao.sqlRowFromKey("licitaciones.porId", 2L));

		assertEquals("Obra 2", fila.getString("nombre"));

	}

	@Test
	public void parametrosJpaConComillasSignosFechasYNulos() throws Throwable {

		final LicitacionJpaDao dao = BaseClass.getInstance(LicitacionJpaDao.class);
		final Map<String, Object> rango = new LinkedHashMap<String, Object>();
		rango.put("id", 2L);
		rango.put("idHasta", 3L);
		rango.put("desde", new Date(0));

		// Los valores van ligados; el texto que lee los nombres de columna no debe romperse
		JPA.withTransaction(() -> {

			// The name mixes a single quote, a dollar sign and a backslash. No row has this name,
			// so the query must still run and return nothing.
			assertTrue(dao.rowListFromKey("porNombre", nombre("Ruta O'Higgins US$ 1\\2")).isEmpty());
			assertTrue(dao.rowListFromKey("porNombre", nombre(null)).isEmpty());
			// A positional "?" parameter is bound to a text that contains a dollar sign.
			assertTrue(dao.rowListFromQuery("select id from licitacion where nombre = ?", "US$ 1").isEmpty());
			// Ids between 2 and 3 give two rows, and the epoch date in "desde" is always earlier
			// than current_timestamp, so that condition keeps both.
			assertEquals(2, dao.rowListFromQuery("select id from licitacion where id between :id "
					+ "and :idHasta and current_timestamp > :desde", rango).size());

			return null;

		});

	}

	/**
	 * Wraps the block in a JPA transaction only for a JpaDao; the other DAOs run it directly.
	 */
	private static <T> T enTransaccion(BaseDao<?, ?, ?> dao, F.Function0<T> bloque) throws Throwable {

		return dao instanceof JpaDao ? JPA.withTransaction(bloque) : bloque.apply();

	}

	/**
	 * For JPA each step runs in its own transaction, so the row is saved, updated and read back
	 * across separate transactions.
	 */
	private static void guardarActualizarBorrar(final BaseDao<?, List<SqlRow>, SqlRow> dao,
			final long id) throws Throwable {

		final Licitacion licitacion = new Licitacion(id, "Nueva");
		enTransaccion(dao, () -> dao.save(licitacion));

		licitacion.setNombre("Cambiada");
		enTransaccion(dao, () -> dao.update(licitacion));
		assertEquals("Cambiada", enTransaccion(dao, () -> 
				dao.sqlRowFromKey("licitaciones.porId", id)).getString("nombre"));

		// For JPA the row is reloaded with em().find inside the delete's transaction, because the
		// instance saved earlier is detached there; the other DAOs delete the same object.
		enTransaccion(dao, () -> dao.delete(dao instanceof JpaDao
				? JPA.em().find(Licitacion.class, id) : licitacion));
		assertTrue(enTransaccion(dao, () -> dao.rowListFromKey("licitaciones.porId", id)).isEmpty());

		try {

			// Saving a String, which is not an entity, must fail with a DaoException whose
			// original message equals the cause's message and names java.lang.String.
			enTransaccion(dao, () -> dao.save("no es una entidad"));
			fail();

		} catch (DaoException ex) {

			assertEquals(ex.getCause().getMessage(), ex.getOriginalMessage());
			assertTrue(ex.getOriginalMessage().contains("java.lang.String"));

		}

	}

	@Test
	public void guardarActualizarBorrar() throws Throwable {

		// Each DAO gets its own id (10, 11, 12), so the runs don't collide with each other or with
		// the seeded ids 1 to 3.
		guardarActualizarBorrar(BaseClass.getInstance(LicitacionDao.class), 10);
		guardarActualizarBorrar(BaseClass.getInstance(OtraDao.class), 11);
		guardarActualizarBorrar(BaseClass.getInstance(LicitacionJpaDao.class), 12);

	}

	@Test
	public void instanciasYConstantes() {

		assertTrue(BaseClass.getInstance(LicitacionDao.class) instanceof PlayDao);
		assertEquals("DefaultDS", BaseClass.CONST("db.default.jndiName"));

	}

}
