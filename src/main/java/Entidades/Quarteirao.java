package Entidades;

import java.util.List;

/**
 * Blocks (quarteirões), from the quarteirao table.
 */
public class Quarteirao extends Auxiliar {
	public List<String> idQuarteirao;

	public Quarteirao() {
		super(8);
	}

	/** Block numbers of the area; idQuarteirao.get(i) is the id of the i-th. */
	public List<String> combo(int id_area) {
		List<String> list = combo("id_area", id_area);
		idQuarteirao = idRet;
		return list;
	}

	/** Block numbers of the whole municipality; fills idQuarteirao as combo does. */
	public List<String> comboByIdent(int id_municipio) {
		List<String> list = combo("id_municipio", id_municipio);
		idQuarteirao = idRet;
		return list;
	}
}
