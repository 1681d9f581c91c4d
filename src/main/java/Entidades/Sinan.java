/*
 * Holds one row of the sinan table and moves it between this object and the local SQLite database
 * through gerenciaBanco. The constructor loads a row when given a positive id, manipula writes the
 * fields back as an insert or an update, lista fetches every row sharing this object's id_foco,
 * and composeJSONfromSQLite turns the rows of one id_foco into a JSON array. Every method opens
 * its own gerenciaBanco and closes it before returning, using the context taken from
 * PrincipalActivity at construction.
 */
package Entidades;

import Utilitarios.MyToast;
import Utilitarios.gerenciaBanco;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.cyvaro.entomob.PrincipalActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Sinan {

    /**
     * Row key; zero or less means the record is not stored yet, which steers both the constructor
     * and manipula.
     */
    private long id_sinan;

    private String latitude, longitude, numero;
    private int id_foco, status;
    /**
     * Filled by lista with each row's id_sinan as text, in the same order as the list it returns;
     * replaced on every call.
     */
    public List<String> lstIdSinan;
    MyToast toast;

    private Context _context;


    public Sinan(int id_foco, long id_sinan) {
        this.id_sinan = id_sinan;
        this.id_foco = id_foco;
        _context = PrincipalActivity.getEntomoContext();
        // With no matching row the fields keep their defaults (null strings, status 0) and id_foco
        // stays as passed.
        if (id_sinan > 0) {
            popula();
        }
    }

    private void popula() {

        gerenciaBanco manager = new gerenciaBanco(_context);
        String sql = "SELECT status, numero, latitude, longitude, id_foco" +
                " FROM Sinan t where id_sinan=" + id_sinan;
        Cursor c = manager.getWritableDatabase().rawQuery(sql, null);
        if (c.moveToFirst()) {
            status = c.getInt(0);
            numero = c.getString(1);
            latitude = c.getString(2);
            longitude = c.getString(3);
            // Overwrites the id_foco given to the constructor with the stored value.
            id_foco = c.getInt(4);
        }
        c.close();
        manager.close();
    }

    /**
     * Writes all five data columns and returns false only when the database raises SQLException;
     * the toast in finally shows either the success text or the exception message, so each call
     * gives the user one message.
     */
    public boolean manipula() {

        gerenciaBanco manager = new gerenciaBanco(_context);
        String msg = "";
        toast = new MyToast(_context, Toast.LENGTH_SHORT);

        boolean retorno = true;
        try {

            ContentValues sinan = new ContentValues();
            sinan.put("id_foco", id_foco);
            sinan.put("status", status);
            sinan.put("numero", numero);
            sinan.put("latitude", latitude);
            sinan.put("longitude", longitude);

            if (id_sinan > 0) {
                String[] param = {Long.toString(id_sinan)};
                manager.getWritableDatabase().update("Sinan", sinan, "id_sinan=?", param);
                msg = "Registro atualizado";
            } else {
                // Keeping the new row id means a second call on the same object updates this row
                // instead of inserting another.
                id_sinan = manager.getWritableDatabase().insertOrThrow("Sinan", null, sinan);
                msg = "Registro inserido";
            }

        } catch (SQLException e) {
            msg = e.getMessage();
            retorno = false;
        } finally {
            manager.close();
            toast.show(msg);
        }

        return retorno;
    }

    /**
     * Rows come in ascending id_sinan; each new Sinan runs popula, so a result of n rows costs n
     * extra single-row queries.
     */
    public ArrayList<Sinan> lista() {
        ArrayList<Sinan> sinan = new ArrayList<>();
        lstIdSinan = new ArrayList<>();
        gerenciaBanco manager = new gerenciaBanco(_context);
        String sql = "SELECT id_foco, id_sinan " +
                "FROM Sinan t where id_foco=" +
                id_foco + " " + "ORDER BY id_sinan";
        Cursor c = manager.getWritableDatabase().rawQuery(sql, null);
        while (c.moveToNext()) {
            sinan.add(new Sinan(c.getInt(0), c.getLong(1)));
            lstIdSinan.add(c.getString(1));
        }
        c.close();
        manager.close();
        return sinan;
    }

    /**
     * Uses the id_foco argument, not the field; every column is read as a string, and with no
     * matching rows the result is an empty JSON array, "[]".
     */
    public String composeJSONfromSQLite(String id_foco) {

        gerenciaBanco manager = new gerenciaBanco(_context);

        ArrayList<HashMap<String, String>> registros;
        registros = new ArrayList<>();
        String selectQuery = "SELECT status, numero, latitude, longitude," +
                " id_foco, id_sinan FROM sinan WHERE id_foco=?";
        Cursor cursor = manager.getWritableDatabase().rawQuery(selectQuery, new String[]{id_foco});
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> map = new HashMap<>();
                map.put("status", cursor.getString(0));
                map.put("numero", cursor.getString(1));
                map.put("latitude", cursor.getString(2));
                map.put("longitude", cursor.getString(3));
                map.put("id_foco", cursor.getString(4));
                map.put("id_sinan", cursor.getString(5));
                registros.add(map);
            } while (cursor.moveToNext());
        }
        cursor.close();
        manager.close();

        return new GsonBuilder().create().toJson(registros);
    }

    public long getId_sinan() {
        return id_sinan;
    }

    public void setId_sinan(long id_sinan) {
        this.id_sinan = id_sinan;
    }

    public int getId_foco() {
        return id_foco;
    }

    public void setId_foco(int id_foco) {
        this.id_foco = id_foco;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }


}
