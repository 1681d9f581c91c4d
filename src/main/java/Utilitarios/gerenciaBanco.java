/*
 * SQLiteOpenHelper for the local database file entomo.db, holding lookup tables plus the foco,
 * investigacao and sinan records. The constructor opens the database at once, so a fresh install
 * runs onCreate and a stored version below VERSAO_SCHEMA runs onUpgrade right away. An upgrade
 * copies every row into the registros map with persiste, drops and recreates all tables from the
 * sql array, then writes the rows back with recupera; the tabelas array ties those steps together,
 * so its order must match the backup queries.
 */
package Utilitarios;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

public class gerenciaBanco extends SQLiteOpenHelper {

    private static final String NOME_BANCO = "entomo.db";
    /**
     * Raising this number triggers onUpgrade on the next open, which rebuilds every table and
     * reloads its rows.
     */
    private static final int VERSAO_SCHEMA = 4;

    /**
     * Run in order by onCreate; foco, investigacao and sinan get autoincrement keys, while the
     * lookup tables have no key constraint.
     */
    private static final String[] sql = new String[]{

            "CREATE TABLE municipio(id_municipio INTEGER, nome TEXT, codigo TEXT)",
            "CREATE TABLE area(id_area INTEGER, id_municipio INTEGER, codigo TEXT)",
            "CREATE TABLE quarteirao(id_quarteirao INTEGER, id_municipio INTEGER, id_area INTEGER," +
                    " numero_quarteirao TEXT)",
            "CREATE TABLE motivo(id_motivo INTEGER, descricao TEXT, tipo INTEGER, ordena INTEGER)",
            "CREATE TABLE zona(id_zona INTEGER, descricao TEXT)",
            "CREATE TABLE execucao(id_execucao INTEGER, descricao TEXT)",
            "CREATE TABLE metodo(id_metodo INTEGER, tipo_dado INTEGER, codigo INTEGER," +
                    " descricao TEXT, referencia TEXT)",
            "CREATE TABLE local(id_local INTEGER, tipo_dado INTEGER, codigo INTEGER," +
                    " descricao TEXT, referencia TEXT)",
            "CREATE TABLE ambiente(id_ambiente INTEGER, tipo_dado INTEGER, codigo INTEGER," +
                    " descricao TEXT, referencia TEXT)",
            "CREATE TABLE foco(id_foco INTEGER PRIMARY KEY AUTOINCREMENT, id_motivo INTEGER, " +
                    "id_municipio INTEGER, id_zona INTEGER, endereco TEXT, id_execucao INTEGER," +
                    "id_usuario INTEGER, dt_cadastro TEXT, end_compl TEXT, status INTEGER, " +
                    "num_invest TEXT)",
            "CREATE TABLE investigacao(id_investigacao INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "id_foco INTEGER, amostra TEXT, hora_inicio TEXT, id_metodo INTEGER, " +
                    "id_ambiente INTEGER, tubos INTEGER, latitude TEXT, longitude TEXT," +
                    "temp_min REAL, temp_max REAL, ur_min REAL, ur_max REAL, hora_termino TEXT, " +
                    "id_local INTEGER, status INTEGER, id_area INTEGER, id_quarteirao INTEGER, " +
                    "fant_area TEXT, fant_quart TEXT)",
            "CREATE TABLE sinan(id_sinan INTEGER PRIMARY KEY AUTOINCREMENT, id_foco INTEGER, " +
                    "numero TEXT, latitude TEXT, longitude TEXT, status INTEGER)"

    };

    /**
     * Index i names the table read by backup query i in persiste and filled by recupera, so both
     * arrays must keep the same order and length.
     */
    private static final String[] tabelas = new String[]{
            "municipio",
            "area",
            "quarteirao",
            "motivo",
            "zona",
            "execucao",
            "metodo",
            "local",
            "ambiente",
            "foco",
            "investigacao",
            "sinan"
    };

    /**
     * Filled by persiste and read by recupera within one onUpgrade, keyed by table name and
     * holding that table's rows.
     */
    HashMap<String, ContentValues[]> registros = new HashMap<>();

    public gerenciaBanco(Context context) {
        super(context, NOME_BANCO, null, VERSAO_SCHEMA);
        // Opening here rather than on first use makes schema creation or upgrade happen as soon as
        // the helper is built.
        getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String aSql : sql) {
            db.execSQL(aSql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int versaoAntiga, int versaoNova) {
        // Rows must be read before the drops below, since this map is the only copy kept while the
        // tables are recreated.
        persiste(db);
        for (String tabela : tabelas) {
            db.execSQL("DROP TABLE IF EXISTS " + tabela);
        }
        onCreate(db);
        recupera(db);
    }

    /**
     * getReadableDatabase opens the connection if needed, so this always ends with the helper's
     * database closed.
     */
    public void closeDB() {
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen())
            db.close();
    }

    public void persiste(SQLiteDatabase db) {
        String[] backup = new String[]{
                "SELECT id_municipio, nome, codigo FROM municipio",
                "SELECT id_area, id_municipio, codigo FROM area",
                "SELECT id_quarteirao, id_municipio, id_area, numero_quarteirao FROM quarteirao",
                "SELECT id_motivo, descricao, tipo, ordena FROM Motivo",
                "SELECT id_zona, descricao FROM zona",
                "SELECT id_execucao, descricao FROM execucao",
                "SELECT id_metodo, tipo_dado, codigo, descricao, referencia FROM metodo",
                "SELECT id_local, tipo_dado, codigo, descricao, referencia FROM local",
                "SELECT id_ambiente, tipo_dado, codigo, descricao, referencia FROM ambiente",
                "SELECT id_foco, id_motivo, id_municipio, id_zona, endereco, id_execucao, id_usuario, dt_cadastro, end_compl, status, num_invest FROM foco",
                "SELECT id_investigacao, id_foco, amostra, hora_inicio, id_metodo, id_ambiente, tubos, latitude, longitude, temp_min, temp_max, ur_min, ur_max, hora_termino, id_local, status, id_area, id_quarteirao, fant_area, fant_quart FROM investigacao",
                "SELECT id_sinan, id_foco, numero, latitude, longitude, status FROM sinan"
        };
        Cursor c;
        int cont = 0;
        // Each row becomes a ContentValues keyed by column name with every value read as a string.
        for (int i = 0; i < backup.length; i++) {
            c = db.rawQuery(backup[i], null);
            ContentValues[] bd = new ContentValues[c.getCount()];
            if (c.moveToFirst()) {
                do {
                    ContentValues newLine = new ContentValues();
                    for (int j = 0; j < c.getColumnCount(); j++) {
                        newLine.put(c.getColumnName(j), c.getString(j));
                    }
                    bd[cont++] = newLine;
                } while (c.moveToNext());
                // An empty table gets no map entry, because this put sits inside the moveToFirst
                // branch.
                registros.put(tabelas[i], bd);
                // Resetting the index lets the next table's array start filling at slot 0.
                cont = 0;
            }
            c.close();
        }
    }

    /**
     * Inserts each table's saved rows in tabelas order; insert signals a rejected row through its
     * return value, so one failed row does not stop the rest.
     */
    public void recupera(SQLiteDatabase db) {
        ContentValues[] content;
        for (int i = 0; i < tabelas.length; i++) {
            content = registros.get(tabelas[i]);
            // tables without saved rows have no entry and are skipped
            try {
                for (ContentValues aContent : content) {
                    db.insert(tabelas[i], null, aContent);
                }
            } catch (SQLException | NullPointerException ignored) {
            }
        }
    }
}
