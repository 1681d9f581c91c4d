package Entidades;

import Utilitarios.MyToast;
import Utilitarios.gerenciaBanco;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.widget.Toast;

import com.cyvaro.entomob.PrincipalActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes one lookup table chosen by tipo, an index 0..8 into the parallel arrays tabelas
 * and campos.
 */
public class Auxiliar {
	private String[] tabelas = {"Municipio","Motivo","Zona","Execucao", "Metodo", "Local", "Ambiente", "Area", "Quarteirao"};
	private String[] campos = {"nome","descricao","descricao","descricao","descricao","descricao","descricao","codigo","numero_quarteirao" };
	private int tipo;
	public List<String> idRet;
	private Context _context;
	MyToast toast;
	public Auxiliar(int tipo){
		this.tipo = tipo;
		this._context = PrincipalActivity.getEntomoContext();
	}
	
	public List<String> combo(){
		return combo(null, 0);
	}

	/**
	 * With a column name, only the rows whose column equals valor.
	 */
	protected List<String> combo(String coluna, int valor){
		List<String> list = new ArrayList<String>();
		// idRet is refilled on each call, and idRet.get(i) is the id of list.get(i).
		idRet= new ArrayList<String>();
		gerenciaBanco db = new gerenciaBanco(_context);
		String tabela = tabelas[tipo];
		// e.g. tipo 0 builds "SELECT id_Municipio, nome FROM Municipio".
		String selectQuery = "SELECT id_"+tabela+", "+ campos[tipo] +" FROM " + tabela  ;
		String[] args = null;
		if (coluna != null) {
			selectQuery += " WHERE " + coluna + "=?";
			args = new String[]{String.valueOf(valor)};
		}
		Cursor c = db.getReadableDatabase().rawQuery(selectQuery, args);

		if (c.moveToFirst()) {
			do {
				list.add(c.getString(1));
				idRet.add(c.getString(0));
			} while (c.moveToNext());
		}
		c.close();
		db.close();
		return list;
	}
	public void limpar(){
		gerenciaBanco db = new gerenciaBanco(_context);
	    try{	
	    	// A null where clause deletes every row of the table.
	    	db.getWritableDatabase().delete(tabelas[tipo], null, null);
	    }catch(SQLException e){
	    	toast  = new MyToast(_context, Toast.LENGTH_SHORT);
	  		toast.show(e.getMessage());
			
	    }finally{
		db.close();
	    }
	}
	/**
	 * campos[i] pairs with dados[i], so campos must be at least as long as dados. Returns false
	 * when the row is not inserted.
	 */
	public boolean insere(String campos[], String dados[]){
		
		gerenciaBanco db = new gerenciaBanco(_context);
		boolean j =true;
	    try{	
			ContentValues values = new ContentValues();
			for (int i=0;i<dados.length;i++){
				values.put(campos[i], dados[i]);
			}
			// Inserting Row; insert gives -1 when the row is refused
			j = db.getWritableDatabase().insert(tabelas[tipo], null, values) != -1;
		}catch(SQLException e){
			toast  = new MyToast(_context, Toast.LENGTH_SHORT);
	  		toast.show(e.getMessage());
			j=false;
	    }finally{
		db.close(); // Closing database connection
		
	    }
	   return j;
	    
	}
}
