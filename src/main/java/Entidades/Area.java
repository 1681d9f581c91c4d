package Entidades;

import java.util.List;

/**
 * Areas of a municipality, from the area table.
 */
public class Area extends Auxiliar {
	public List<String> idArea;

	public Area() {
		super(7);
	}

	/** Area codes of the municipality; idArea.get(i) is the id of the i-th. */
	public List<String> combo(int id_municipio) {
		List<String> list = combo("id_municipio", id_municipio);
		idArea = idRet;
		return list;
	}
}
