package Consulta;

/**
 * One sample line of the consult list, keyed by its investigation id.
 */
public class Children {

	private Long id;
	private String texto;

	public Children(Long id, String texto) {
		this.id = id;
		this.texto = texto;
	}

	public Long getId() {
		return id;
	}

	public String getTexto() {
		return texto;
	}
}
