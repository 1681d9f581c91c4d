/*
 * Maps one row of the Investigacao table, tied to a Foco row through id_foco, and holds the SQLite
 * operations on that table, each opening and closing its own gerenciaBanco helper. Building with
 * an id_investigacao above zero loads the row, and manipula updates or inserts it from the fields.
 * lista builds one loaded object per row of the current id_foco, deleteAll removes those rows so
 * Foco.delete can proceed, and composeJSONfromSQLite turns a Foco's rows into the JSON text Foco
 * embeds in its upload.
 */
package Entidades;

import Utilitarios.MyToast;
import Utilitarios.gerenciaBanco;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cyvaro.entomob.PrincipalActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Investigacao {

	private long id_investigacao;
	/**
	 * The parent Foco key; lista and deleteAll both select rows by this value.
	 */
	private int id_foco;
	private String amostra;
	private String latitude;
	private String longitude;
	private String hora_inicio;
	private String hora_termino;
	private int id_metodo;
	private int id_ambiente;
	private int tubos;
	private int id_local;
	private int status;
	private String temp_min;
	private String temp_max;
	private String ur_min;
	private String ur_max;
    private int id_area;
    private int id_quarteirao;
    private String fant_area;
    private String fant_quart;

    /**
     * Stays null until lista runs; lista then fills it with the row ids in the same order as the
     * list it returns.
     */
    public List<String> lstIdInvestigacao;

	private Context _context;
	MyToast toast;
	
	/**
	 * idfoco is kept only when no row is loaded, because popula overwrites it with the stored
	 * id_foco.
	 */
	public Investigacao(int idfoco, long idInvestigacao)
	{
		this.id_investigacao = idInvestigacao;
		this.id_foco = idfoco;
		this._context = PrincipalActivity.getEntomoContext();
		
		if (this.id_investigacao > 0)
		{
			this.popula();
		}
	}

	private void popula()
	{
		SQLiteDatabase db = null;
        gerenciaBanco helper = new gerenciaBanco(_context);

		// The column order here fixes the cursor indexes read below.
		String selectQuery = "SELECT id_metodo, id_ambiente, tubos, id_local, status, temp_min, temp_max, ur_min, ur_max, amostra, hora_inicio, hora_termino, latitude, longitude, id_foco, id_area, id_quarteirao, fant_area, fant_quart FROM Investigacao t where id_investigacao=" + id_investigacao;
		db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// When no row matches, the fields keep their previous values.
		if (cursor.moveToFirst()) 
		{
			this.id_metodo = cursor.getInt(0);
			this.id_ambiente = cursor.getInt(1);
			this.tubos = cursor.getInt(2);
			this.id_local = cursor.getInt(3);
			this.status = cursor.getInt(4);
			this.temp_min = cursor.getString(5);
			this.temp_max = cursor.getString(6);
			this.ur_min = cursor.getString(7);
			this.ur_max = cursor.getString(8);
			this.amostra = cursor.getString(9);
			this.hora_inicio = cursor.getString(10);
			this.hora_termino = cursor.getString(11);
			this.latitude = cursor.getString(12);
			this.longitude = cursor.getString(13);
			this.id_foco = cursor.getInt(14);
            this.id_area = cursor.getInt(15);
            this.id_quarteirao = cursor.getInt(16);
            this.fant_area = cursor.getString(17);
            this.fant_quart = cursor.getString(18);
		}
		cursor.close();
		helper.close();
	}
	
	/**
	 * Unlike Foco.manipula, status is written as the field holds it; returns false on
	 * SQLException, and the finally block closes the helper and shows the message.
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
			values.put("id_foco", this.id_foco);
			values.put("id_metodo", this.id_metodo);
			values.put("id_ambiente", this.id_ambiente);
			values.put("tubos", this.tubos);
			values.put("id_local", this.id_local);
			values.put("status", this.status);
			values.put("temp_min", this.temp_min);
			values.put("temp_max", this.temp_max);
			values.put("ur_min", this.ur_min);
			values.put("ur_max", this.ur_max);
			values.put("amostra", this.amostra);
			values.put("hora_inicio", this.hora_inicio);
			values.put("hora_termino", this.hora_termino);
			values.put("latitude", this.latitude);
			values.put("longitude", this.longitude);
            values.put("id_area", this.id_area);
            values.put("id_quarteirao", this.id_quarteirao);
            values.put("fant_area", this.fant_area);
            values.put("fant_quart", this.fant_quart);
			
			if (this.id_investigacao > 0)
			{
				String where = "id_investigacao=?";
				String[] whereArgs = {Long.toString(this.id_investigacao)};
				db = helper.getWritableDatabase();
				db.update("Investigacao", values, where, whereArgs);
				msg = "Registro atualizado";
			}
			else
			{
				db = helper.getWritableDatabase();
				// insertOrThrow raises an exception on failure, so id_investigacao only takes a
				// real new row id.
				this.id_investigacao = db.insertOrThrow("Investigacao", null, values);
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
	 * Each new Investigacao runs its own query in popula, so n matching rows cost n + 1 queries.
	 */
	public ArrayList<Investigacao> lista()
	{
		ArrayList<Investigacao> lst = new ArrayList<Investigacao>();
		lstIdInvestigacao = new ArrayList<String>(); 
		
		SQLiteDatabase db = null;
        gerenciaBanco helper = new gerenciaBanco(_context);

		String selectQuery = "SELECT id_foco, id_investigacao FROM Investigacao t where id_foco=" + id_foco + " ORDER BY id_investigacao";
		db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// The cursor starts before the first row, so moveToNext covers an empty result with no
		// pass.
		while (cursor.moveToNext()) 
		{
            // Index i of the returned list and of lstIdInvestigacao refer to the same row.
            lst.add(new Investigacao(cursor.getInt(0), cursor.getLong(1)));
			lstIdInvestigacao.add(cursor.getString(1));
		}
		cursor.close();
		helper.close();
		return lst;
	}
	
	/**
	 * Removes every row of the table, whatever Foco it belongs to.
	 */
	public void limpaTudo()
	{
		SQLiteDatabase db = null;
        gerenciaBanco helper = new gerenciaBanco(_context);

        try
		{
			db = helper.getWritableDatabase();
			db.delete("Investigacao", null, null);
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

    /**
     * Returns true even when no row matched; false comes only from an SQLException, and the helper
     * is closed in both cases.
     */
    public boolean deleteAll()
    {
        SQLiteDatabase db = null;
        gerenciaBanco helper = new gerenciaBanco(_context);

        try
        {
            String[] whereArgs = {Long.toString(this.id_foco)};
            db = helper.getWritableDatabase();
            db.delete("Investigacao", "id_foco=?", whereArgs);
        }
        catch (SQLException e)
        {
            return false;
        }
        finally
        {
            helper.close();
        }
        return true;
    }

    /**
     * Selects by the idFoco argument, not the field, which is why Foco can call it on an
     * Investigacao(0, 0); no matching rows give "[]".
     */
    public String composeJSONfromSQLite(String idFoco)
	{
		SQLiteDatabase db = null;
        gerenciaBanco helper = new gerenciaBanco(_context);

        ArrayList<HashMap<String, String>> registros = new ArrayList<>();
		
        // empty temperature / humidity readings are sent as 0
        String query = "SELECT id_metodo, id_ambiente, tubos, id_local, status, (case when temp_min='' then 0 else temp_min end), (case when temp_max='' then 0 else temp_max end), (case when ur_min='' then 0 else ur_min end), (case when ur_max='' then 0 else ur_max end), amostra, hora_inicio, hora_termino, latitude, longitude, id_foco, id_investigacao, id_area, id_quarteirao, fant_area, fant_quart FROM investigacao WHERE id_foco=?";

		db = helper.getWritableDatabase();
        // idFoco is passed as a bound argument, so it is matched as a value.
        Cursor cursor = db.rawQuery(query, new String[]{ idFoco });

		if (cursor.moveToFirst())
		{
			do
			{
				HashMap<String, String> map = new HashMap<>();
				// Every column is read as a string, so numbers reach the JSON as text; tubos 3
				// becomes "3".
				map.put("id_metodo", cursor.getString(0));
				map.put("id_ambiente", cursor.getString(1));
				map.put("tubos", cursor.getString(2));
				map.put("id_local", cursor.getString(3));
				map.put("status", cursor.getString(4));
				map.put("temp_min", cursor.getString(5));
				map.put("temp_max", cursor.getString(6));
				map.put("ur_min", cursor.getString(7));
				map.put("ur_max", cursor.getString(8));
				map.put("amostra", cursor.getString(9));
				map.put("hora_inicio", cursor.getString(10));
				map.put("hora_termino", cursor.getString(11));
				map.put("latitude", cursor.getString(12));
				map.put("longitude", cursor.getString(13));
				map.put("id_foco", cursor.getString(14));
				map.put("id_investigacao", cursor.getString(15));
                map.put("id_area", cursor.getString(16));
                map.put("id_quarteirao", cursor.getString(17));
                map.put("fant_area", cursor.getString(18));
                map.put("fant_quart", cursor.getString(19));
				registros.add(map);
			} while (cursor.moveToNext());
		}
		cursor.close();
		helper.close();
		
		Gson gson = new GsonBuilder().create();
		return gson.toJson(registros);
	}

	public String getAmostra() {
		return amostra;
	}

	public void setAmostra(String amostra) {
		this.amostra = amostra;
	}

	public String getHora_inicio() {
		return hora_inicio;
	}

	public void setHora_inicio(String hora_inicio) {
		this.hora_inicio = hora_inicio;
	}

	public String getHora_termino() {
		return hora_termino;
	}

	public void setHora_termino(String hora_termino) {
		this.hora_termino = hora_termino;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public int getId_metodo() {
		return id_metodo;
	}

	public void setId_metodo(int id_metodo) {
		this.id_metodo = id_metodo;
	}

	public int getId_ambiente() {
		return id_ambiente;
	}

	public void setId_ambiente(int id_ambiente) {
		this.id_ambiente = id_ambiente;
	}

	public int getTubos() {
		return tubos;
	}

	public void setTubos(int tubos) {
		this.tubos = tubos;
	}

	public int getId_local() {
		return id_local;
	}

	public void setId_local(int id_local) {
		this.id_local = id_local;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getTemp_min() {
		return temp_min;
	}

	public void setTemp_min(String temp_min) {
		this.temp_min = temp_min;
	}

	public String getTemp_max() {
		return temp_max;
	}

	public void setTemp_max(String temp_max) {
		this.temp_max = temp_max;
	}

	public String getUr_min() {
		return ur_min;
	}

	public void setUr_min(String ur_min) {
		this.ur_min = ur_min;
	}

	public String getUr_max() {
		return ur_max;
	}

	public void setUr_max(String ur_max) {
		this.ur_max = ur_max;
	}

	public long getId_investigacao() {
		return id_investigacao;
	}

	/**
	 * After a row is loaded this reflects the stored id_foco, not the one given to the
	 * constructor.
	 */
	public int getId_foco() {
		return id_foco;
	}

    public int getId_area() {
        return id_area;
    }

    public void setId_area(int id_area) {
        this.id_area = id_area;
    }

    public int getId_quarteirao() {
        return id_quarteirao;
    }

    public void setId_quarteirao(int id_quarteirao) {
        this.id_quarteirao = id_quarteirao;
    }

    public String getFant_area() {
        return fant_area;
    }

    public void setFant_area(String fant_area) {
        this.fant_area = fant_area;
    }

    public String getFant_quart() {
        return fant_quart;
    }

    public void setFant_quart(String fant_quart) {
        this.fant_quart = fant_quart;
    }
}
