/*
 * Maps one row of the Foco table to an object and holds the SQLite operations around it, each
 * opening its own gerenciaBanco helper and closing it before returning. Building with an id above
 * zero loads that row, and manipula then updates it, or inserts a new row when the id is zero or
 * less. A saved row gets status 0, which marks it for upload: dbSyncCount counts such rows,
 * composeJSONfromSQLite serializes them with their Investigacao and Sinan rows, and atualizaStatus
 * sets status once the upload answers. Deletions remove the dependent Investigacao rows before the
 * Foco row; insere writes a separate localidade record with its child rows.
 */
package Entidades;

import Utilitarios.MyToast;
import Utilitarios.Storage;
import Utilitarios.gerenciaBanco;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.cyvaro.entomob.PrincipalActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Foco {

	private long id_foco;
	private int id_motivo;
	private int id_municipio;
    private int id_zona;
    private int id_execucao;
	private int status;
	private int id_usuario;
    private String endereco;
    private String end_compl;
    private String agente;
    private String dt_cadastro;
	/**
	 * Taken from PrincipalActivity when the object is built, and passed to every gerenciaBanco
	 * helper and toast this instance creates.
	 */
	private Context _context;
	/**
	 * Recreated by each method that reports to the user, so it only holds the toast of the latest
	 * call.
	 */
	MyToast toast;
	
	public List<String> codMun;
	public List<String> idMun;
	public List<String> codEst;
	public List<String> idEst;
	public List<String> codMot;
	public List<String> idMot;
	
	/**
	 * An id of zero or less leaves every column field at its default, which is how a caller
	 * prepares a new row for manipula to insert.
	 */
	public Foco(long idfoco)
	{
		this.id_foco = idfoco;
		this._context = PrincipalActivity.getEntomoContext();
		
		if (this.id_foco > 0)
		{
			this.popula();
		}
	}

	private void popula()
	{
		SQLiteDatabase db = null;
        gerenciaBanco helper = new gerenciaBanco(_context);

        // The column order here fixes the cursor indexes read below, so adding a column means
        // shifting those indexes too.
        String selectQuery = "SELECT id_motivo, id_municipio, id_zona, endereco, id_execucao, id_usuario, dt_cadastro, end_compl, status FROM foco f where id_foco=" + id_foco;
		
		db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// When no row matches, moveToFirst returns false and the fields keep their previous
		// values.
		if (cursor.moveToFirst()) 
		{
			this.id_motivo = cursor.getInt(0);
            this.id_municipio = cursor.getInt(1);
            this.id_zona = cursor.getInt(2);
            this.endereco = cursor.getString(3);
            this.id_execucao = cursor.getInt(4);
            this.id_usuario = cursor.getInt(5);
            this.dt_cadastro = cursor.getString(6);
            this.end_compl = cursor.getString(7);
            this.status = cursor.getInt(8);
		}
		cursor.close();
		helper.close();
	}
	
	/**
	 * Returns true after either write and false on SQLException; the finally block closes the
	 * helper and then shows the success message or the exception text.
	 */
	public boolean manipula()
	{
		SQLiteDatabase db = null;
        gerenciaBanco helper = new gerenciaBanco(_context);
		toast = new MyToast(_context, Toast.LENGTH_SHORT);
		String msg = "";

        try
		{
			ContentValues values = new ContentValues();
			values.put("id_motivo", this.id_motivo);
			values.put("id_municipio", this.id_municipio);
			values.put("id_zona", this.id_zona);
			values.put("endereco", this.endereco);
			values.put("id_execucao", this.id_execucao);
			values.put("id_usuario", this.id_usuario);
			values.put("dt_cadastro", this.dt_cadastro);
            values.put("end_compl", this.end_compl);
            // Every save clears num_invest and forces status to 0 whatever the status field holds,
            // so an edited row that was already uploaded becomes pending again and is counted by
            // dbSyncCount.
            values.put("num_invest", "");
			values.put("status", 0);
			
			if (this.id_foco > 0)
			{
				String where = "id_foco=?";
				String[] whereArgs = {Long.toString(this.id_foco)};
				db = helper.getWritableDatabase();
				db.update("Foco", values, where, whereArgs);
				msg = "Registro atualizado";
			}
			else
			{
				db = helper.getWritableDatabase();
				// insertOrThrow raises an exception on failure instead of returning -1, so id_foco
				// is only replaced by a real new row id.
				this.id_foco = db.insertOrThrow("Foco", null, values);
				msg = "Registro inserido";
			}			
            return true;
		} 
		catch (SQLException e)
		{
			msg = e.getMessage();
			return false;
		}
		finally
		{
			helper.close();
			toast.show(msg);
		}
	}

    /**
     * The Foco row is removed only after deleteAll reports its Investigacao rows gone; if that
     * step returns false the Foco row stays and false is returned.
     */
    public boolean delete()
    {
        SQLiteDatabase db = null;
        gerenciaBanco helper = new gerenciaBanco(_context);
        toast = new MyToast(_context, Toast.LENGTH_SHORT);

        try
        {
            // The id is narrowed to int because Investigacao stores its parent key in an int
            // field.
            boolean invDeleted = new Investigacao((int) id_foco,0).deleteAll();
            if(invDeleted) {
                String where = "id_foco=?";
                String[] whereArgs = {Long.toString(this.id_foco)};
                db = helper.getWritableDatabase();
                db.delete("Foco", where, whereArgs);
                toast.show("Atividade excluída");
                return true;
            }
            toast.show("Erro excluindo coletas da atividade");
            return false;
        }
        catch (SQLException e)
        {
            toast.show(e.getMessage());
        }
        finally
        {
            helper.close();
        }
        return false;
    }

    /**
     * tabelas and valores are parallel arrays of column names and values, read up to
     * valores.length; posicao carries polygon points, colecao a JSON array of rows, and every
     * other name becomes a column of the new localidade row.
     */
    public boolean insere(String[] tabelas, String[] valores) {
        SQLiteDatabase db = null;
        gerenciaBanco helper = new gerenciaBanco(_context);
        try {
            ContentValues values = new ContentValues();
            ContentValues valuesP = new ContentValues();
            List<ContentValues> colecao = new ArrayList<>();
            String[] poligonos = {};
            JSONArray array;

            for (int i = 0; i < valores.length; i++) {
                // For "((1.5,2.5),(3.5,4.5))" the substring drops two characters from each end,
                // leaving "1.5,2.5),(3.5,4.5", and the split yields "1.5,2.5" and "3.5,4.5".
                if (tabelas[i].equals("posicao")) {
                    // "((lat,lng),(lat,lng))" -> "lat,lng" pairs
                    poligonos = valores[i].substring(2, valores[i].length() - 2).split("\\),\\(");
                } else if (tabelas[i].equals("colecao")) {
                    try {
                        array = new JSONArray(valores[i]);
                        int cnt = array.length();
                        // Keys come from the first object only; every later object is read with
                        // those keys, and a missing one raises JSONException, which stops parsing
                        // with the rows built so far kept.
                        JSONArray jNames = array.getJSONObject(0).names();
                        int cntC = jNames.length();
                        for (int ii = 0; ii < cnt; ii++) {
                            ContentValues valuesC = new ContentValues();
                            for (int iC = 0; iC < cntC; iC++) {
                                valuesC.put(jNames.getString(iC), array.getJSONObject(ii).getString(jNames.getString(iC)));
                            }
                            colecao.add(valuesC);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        e.getMessage();
                    }
                } else {
                    values.put(tabelas[i], valores[i]);
                }
            }
            db = helper.getWritableDatabase();
            // The row id returned here is written as id_localidade into every poligono and colecao
            // row inserted after it.
            long id = db.insert("localidade", null, values);
            for (int i = 0; i < poligonos.length; i++) {
                // Index 0 of each pair is stored as latitude and index 1 as longitude.
                String[] latLng = poligonos[i].split(",");
                // One ContentValues is reused for all points; the three keys are overwritten each
                // pass, so no value carries over from the previous point.
                valuesP.put("id_localidade", id);
                valuesP.put("latitude", latLng[0]);
                valuesP.put("longitude", latLng[1]);
                db.insert("poligono", null, valuesP);
            }
            for (int i = 0; i < colecao.size(); i++) {
                ContentValues valuesC = colecao.get(i);
                valuesC.put("id_localidade", id);
                db = helper.getWritableDatabase();
                long idC = db.insert("colecao", null, valuesC);
                Log.e("colecao", idC + " ins");
            }
            return true;
        } catch (SQLException e) {
            toast = new MyToast(_context, Toast.LENGTH_SHORT);
            toast.show(e.getMessage());
            return false;
        } finally {
            helper.close();
        }
    }

	/**
	 * Reads every Foco row into a map holding its id under id and its endereco under texto; an
	 * empty table gives an empty list.
	 */
	public ArrayList<HashMap<String, String>> getAllLocalidades()
	{
		SQLiteDatabase db = null;
        gerenciaBanco helper = new gerenciaBanco(_context);

        ArrayList<HashMap<String, String>> localidades = new ArrayList<>();
		
		String query = "SELECT v.id_foco as id, endereco as texto FROM Foco v";
		
		db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery(query, null);
		
		if (cursor.moveToFirst()) 
		{
			do
			{
				HashMap<String, String> map = new HashMap<>();
				map.put("id", cursor.getString(0));
				map.put("texto", cursor.getString(1));
				localidades.add(map);
			} while (cursor.moveToNext());
		}
		cursor.close();
		helper.close();
		
		return localidades;
	}
	
	/**
	 * Builds the upload payload from the pending rows (status 0), returning a JSON array of flat
	 * string maps.
	 */
	public String composeJSONfromSQLite()
	{
		SQLiteDatabase db = null;
        gerenciaBanco helper = new gerenciaBanco(_context);

        String user = Storage.recupera("user");
		ArrayList<HashMap<String, String>> registros = new ArrayList<>();
		
		String query = "SELECT id_motivo, id_municipio, id_zona, endereco, id_execucao,id_usuario, dt_cadastro, end_compl, id_foco FROM foco WHERE status = 0";
		db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery(query, null);

		if (cursor.moveToFirst())
		{
			do
			{
				HashMap<String, String> map = new HashMap<>();
				map.put("id_motivo", cursor.getString(0));
                map.put("id_municipio", cursor.getString(1));
                map.put("id_zona", cursor.getString(2));
                // Spaces become underscores after trimming, so " Rua A 10 " is sent as "Rua_A_10";
                // end_compl gets the same treatment below.
                map.put("endereco", cursor.getString(3).trim().replace(" ", "_"));
                map.put("id_execucao", cursor.getString(4));
                map.put("id_usuario", cursor.getString(5));
				map.put("dt_cadastro", cursor.getString(6));
                map.put("end_compl", cursor.getString(7).trim().replace(" ", "_"));

                String idFoco = cursor.getString(8);

                map.put("id_foco", idFoco);
                // Replaces the id_usuario read from the row with the user kept in Storage, so the
                // payload carries the current user.
                map.put("id_usuario", user);
                Investigacao inv = new Investigacao(0, 0);
                Sinan sinan = new Sinan(0, 0);
                // Both children are stored as JSON text, so Gson writes them as quoted strings
                // inside the outer object rather than as nested arrays.
                map.put("investigacao", inv.composeJSONfromSQLite(idFoco));
                map.put("sinan", sinan.composeJSONfromSQLite(idFoco));
				registros.add(map);

			} while (cursor.moveToNext());
		}
		cursor.close();
		helper.close();

		return new GsonBuilder().create().toJson(registros);
	}

	/**
	 * Counts pending rows by running the query and taking the cursor size.
	 */
	public int dbSyncCount()
	{
		SQLiteDatabase db = null;
		int nRegistros = 0;
        gerenciaBanco helper = new gerenciaBanco(_context);

        String countQuery = "SELECT  * FROM Foco where status = 0";
		
		db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		nRegistros = cursor.getCount();
		cursor.close();
		helper.close();
		
		return nRegistros;
	}

    public int dbCount()
    {
        SQLiteDatabase db = null;
        int nRegistros = 0;
        gerenciaBanco helper = new gerenciaBanco(_context);

        String countQuery = "SELECT * FROM Foco";

        db = helper.getWritableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        nRegistros = cursor.getCount();
        cursor.close();
        helper.close();

        return nRegistros;
    }
	
	/**
	 * status becomes "0" only when num_invest is exactly "0", so that row stays pending; "57"
	 * gives status "1" and stores "57".
	 */
	public void atualizaStatus(String id_foco, String num_invest)
	{
		SQLiteDatabase db = null;
        gerenciaBanco helper = new gerenciaBanco(_context);

        String sql;
		sql = "Update Foco set status = ?, num_invest = ? where id_foco=?";
		
		db = helper.getWritableDatabase();
		db.execSQL(sql, new Object[]{num_invest.equals("0") ? "0" : "1", num_invest, id_foco});
		helper.close();
	}
	
	/**
	 * Static so it can run without loading a Foco; returns how many Foco rows were deleted, not
	 * counting child rows.
	 */
	public static int Limpar(Context context, String where)
	{
		gerenciaBanco helper = new gerenciaBanco(context);
		int linhas = 0;
		
		// The where text is appended as given, so it must start with WHERE or be empty; empty
		// selects every Foco row.
		String query = "SELECT id_foco FROM Foco " + where;
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery(query, null);
		
		if (cursor.moveToFirst()) 
		{
			do
			{
				String[] whereDeleteArgs = {cursor.getString(0)};
				db = helper.getWritableDatabase();
				// Investigacao and Sinan rows of each id go before the Foco row itself.
				db.delete("Investigacao", "id_foco=?", whereDeleteArgs);
				db = helper.getWritableDatabase();
                db.delete("Sinan", "id_foco=?", whereDeleteArgs);
				db = helper.getWritableDatabase();
				linhas += db.delete("Foco", "id_foco=?", whereDeleteArgs);
			} while (cursor.moveToNext());
		}
		cursor.close();
		helper.close();
		
		return linhas;
	}

	/**
	 * Clears Investigacao first and then Foco; if the first delete throws, the second is skipped
	 * and the error is shown as a toast.
	 */
	public void limpaTudo()
	{
		SQLiteDatabase db = null;
        gerenciaBanco helper = new gerenciaBanco(_context);

        try
		{
			db = helper.getWritableDatabase();
			db.delete("Investigacao", null, null);

			db = helper.getWritableDatabase();
			db.delete("Foco", null, null);
		}
		catch (SQLException e)
		{
			toast = new MyToast(_context, Toast.LENGTH_SHORT);
			toast.show(e.getMessage());
		}
		finally
		{
			helper.close();
		}
	}
	
	public int getId_motivo() {
		return this.id_motivo;
	}

	public void setId_motivo(int id_motivo) {
		this.id_motivo = id_motivo;
	}

	public int getId_municipio() {
		return id_municipio;
	}

	public void setId_municipio(int id_municipio) {
		this.id_municipio = id_municipio;
	}

	public int getId_zona() {
		return id_zona;
	}

	public void setId_zona(int id_zona) {
		this.id_zona = id_zona;
	}

	public int getId_execucao() {
		return id_execucao;
	}

	public void setId_execucao(int id_execucao) {
		this.id_execucao = id_execucao;
	}

	public int getId_usuario() {
		return id_usuario;
	}

	public void setId_usuario(int id_usuario) {
		this.id_usuario = id_usuario;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getEndereco() {
		return endereco;
	}

	public void setEndereco(String endereco) {
		this.endereco = endereco;
	}

	public String getDt_cadastro() {
		return dt_cadastro;
	}

	public void setDt_cadastro(String dt_cadastro) {
		this.dt_cadastro = dt_cadastro;
	}

    public String getEnd_compl() {
        return end_compl;
    }

    public void setEnd_compl(String end_compl) {
        this.end_compl = end_compl;
    }

    public String getAgente() {
        return agente;
    }

    public void setAgente(String agente) {
        this.agente = agente;
    }

    /**
     * After manipula inserts a row this returns the new row id.
     */
    public long getId_foco()
	{
		return id_foco;
	}
}
