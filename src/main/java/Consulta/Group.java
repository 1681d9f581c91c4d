package Consulta;

import java.util.ArrayList;
import java.util.List;

/**
 * One heading of the consult list, with its status and the samples under it.
 */
public class Group {

	public String titulo;
	public final List<Children> children = new ArrayList<Children>();
	public int status;

	public Group(String titulo) {
		this.titulo = titulo;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
