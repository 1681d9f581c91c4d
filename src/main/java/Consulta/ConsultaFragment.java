/*
 * Fills the query screen's expandable list from the database. onCreateView calls createAtividade,
 * which folds consecutive rows of a joined investigation query into Group headers with one
 * Children entry per row, then hands groups to ConsultaListAdapter with table code 1. createTrecho
 * folds Colecao rows into groups2 the same way. Both builders number SparseArray keys through the
 * shared index, which onCreateView resets to 0 when done.
 */
package Consulta;

import Utilitarios.gerenciaBanco;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.cyvaro.entomob.PrincipalActivity;
import com.cyvaro.entomob.R;

public class ConsultaFragment extends Fragment {
	SparseArray<Group> groups  = new SparseArray<Group>();
	SparseArray<Group> groups2  = new SparseArray<Group>();

	Context context;
	gerenciaBanco db;
	/**
	 * Next free key; still 0 after createAtividade means the query returned no rows.
	 */
	int index = 0;
	public ConsultaFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = PrincipalActivity.entomoContext;
		db = new gerenciaBanco(context);
		View rootView = inflater.inflate(R.layout.consulta_main, container,
				false);
		createAtividade();
		// With no rows, one placeholder group fills key 0 instead of leaving the list empty.
		if (index == 0){
			groups.append(index, new Group("Nenhum registro cadastrado."));
		}
		ExpandableListView listView = (ExpandableListView) rootView.findViewById(R.id.listView);
		listView.setAdapter(new ConsultaListAdapter(getActivity(), groups,1));
		index = 0;
		return rootView;
	}

	private OnFragmentInteractionListener mListener;


	public interface OnFragmentInteractionListener {

		public void onFragmentInteraction(Uri uri);
	}

	/**
	 * Only consecutive rows with equal header text merge, so the result follows cursor order:
	 * headers A, A, B give group A with two children at key 0 and group B at key 1, leaving index
	 * at 2. A group is stored only when a new header starts, so the last one needs the append
	 * after the loop.
	 */
	public void createAtividade() {

		String anterior = "";
		SQLiteDatabase database = db.getWritableDatabase();
		Group group = null;
		// Select All Query
		String selectQuery = "SELECT  m.nome as mun, t.descricao as mot, i.amostra, mm.descricao, i.tubos, v.status, i.id_investigacao, v.endereco, v.num_invest FROM "
				+ "Foco v join investigacao i using(id_foco) join metodo mm using(id_metodo) join municipio m "
				+ "using(id_municipio) join motivo t using(id_motivo)";
		Cursor c = database.rawQuery(selectQuery, null);
		if (c.moveToFirst()) {
			do {
				String metodo = "\nMétodo: " +c.getString(3) + "- Tubos:"
						+ c.getString(4);
				// Indexes follow the SELECT list: 0 municipality, 7 address, 1 motive, 8
				// investigation number.
				String aux = c.getString(0).trim() + " ("+c.getString(7).trim() +") \n " +  c.getString(1).trim() + " - " +c.getString(8).trim();
				// anterior starts as this literal and later holds aux, which always contains " (",
				// so only the first row takes this branch.
				if (anterior == "") {
					String amostra = "Amostra: "
							+ c.getString(2).trim() + metodo;
					group = new Group(aux);
					// The group's status, which picks its icon in the adapter, comes from its
					// first row only.
					group.setStatus(c.getInt(5));
					// The child id is id_investigacao, the value the adapter passes on when the
					// row is clicked.
					group.children.add(new Children(Long.valueOf(c.getInt(6)), amostra));
				} else if (aux.equals(anterior)) {
					String cad = "Amostra: "
							+ c.getString(2).trim() + metodo;
					group.children.add(new Children(Long.valueOf(c.getInt(6)), cad));
				} else {
					groups.append(index++, group);
					String amostra = "Amostra: "
							+ c.getString(2).trim() + metodo;
					group = new Group(aux);
					group.setStatus(c.getInt(5));
					group.children.add(new Children(Long.valueOf(c.getInt(6)), amostra));
				}
				anterior = aux;

			} while (c.moveToNext());
			// Reached only when at least one row was read, so group is not null here.
			groups.append(index++, group);
		}
		c.close();
		db.close();
	}
	/**
	 * Same folding as createAtividade over Colecao rows into groups2, with the municipality name
	 * alone as header. It keeps counting from the shared index, so its keys start at 0 only if
	 * index is 0 on entry.
	 */
	public void createTrecho() {

		String anterior = "";
		SQLiteDatabase database = db.getWritableDatabase();
		Group group = null;
		// Select All Query
		String selectQuery = "SELECT  v.dt_cadastro, m.nome as mun, l.nome as loc, v.nome as nome, v.status, v.id_colecao FROM "
				+ "Colecao v join Localidade l using(id_localidade) join municipio m "
				+ "using(id_municipio)";
		Cursor c = database.rawQuery(selectQuery, null);
		if (c.moveToFirst()) {
			do {
				String metodo = "\nNome: " +c.getString(3) + "- Data Cad:"
						+ c.getString(0);
				String aux = c.getString(1).trim();
				if (anterior == "") {
					String amostra = "Localidade: "
							+ c.getString(2).trim() + metodo;
					group = new Group(aux);
					group.setStatus(c.getInt(4));
					group.children.add(new Children(Long.valueOf(c.getInt(5)), amostra));
				} else if (aux.equals(anterior)) {
					String cad = "Localidade: "
							+ c.getString(2).trim() + metodo;
					group.children.add(new Children(Long.valueOf(c.getInt(5)), cad));
				} else {
					groups2.append(index++, group);
					String amostra = "Localidade: "
							+ c.getString(2).trim() + metodo;
					group = new Group(aux);
					group.setStatus(c.getInt(4));
					group.children.add(new Children(Long.valueOf(c.getInt(5)), amostra));
				}
				anterior = aux;

			} while (c.moveToNext());
			groups2.append(index++, group);
		}
		db.close();
	}
	
}
