package py.gov.dncp.ws.framework;

import javax.persistence.Entity;
import javax.persistence.Id;

// Acceso por propiedades: Hibernate no ve los campos que agrega el agente de Ebean.
@Entity
public class Licitacion {

	private Long id;

	private String nombre;

	private String slug;

	public Licitacion() {

	}

	public Licitacion(Long id, String nombre) {

		this.id = id;
		this.nombre = nombre;
		this.slug = "lic-" + id;

	}

	@Id
	public Long getId() { return this.id; }

	public void setId(Long id) { this.id = id; }

	public String getNombre() { return this.nombre; }

	public void setNombre(String nombre) { this.nombre = nombre; }

	public String getSlug() { return this.slug; }

	public void setSlug(String slug) { this.slug = slug; }

}
