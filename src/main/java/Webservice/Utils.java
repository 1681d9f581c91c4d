/*
 * Pulls JSON from a server through NetworkUtils, writes it into the local database, and returns a
 * short text summary for display. getInformacao reads a "dados" object whose keys are table names
 * and whose values are arrays of rows, and hands each row to the matching entity's insere after
 * clearing that table. sendInformacao and parseRetorno instead read an array of id/status pairs
 * and pass each pair to Foco.atualizaStatus. Both parsers return either the summary or, on a JSON
 * error, only the exception message, and any writes made before the error stay in place.
 */
package Webservice;

import Entidades.Area;
import Entidades.Auxiliar;
import Entidades.Foco;
import Entidades.Quarteirao;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    /**
     * Static, so each constructor call replaces the one value shared by every Utils instance.
     */
    static Context contexto;

    public Utils(Context contexto) {
        this.contexto = contexto;
    }

    /**
     * Returns the text built by parseJson, so a caller sees either per-table counts or an
     * exception message, never the raw response.
     */
    public String getInformacao(String uri) {
        // request da api e retorno em string
        String response = NetworkUtils.getJSONFromAPI(uri);
        return parseJson(response);
    }

    /**
     * Same fetch as getInformacao, but parseRetorno reads the reply as a status list instead of as
     * tables.
     */
    public String sendInformacao(String uri) {
        // request da api e retorno em string
        String response = NetworkUtils.getJSONFromAPI(uri);
        return parseRetorno(response);
    }

    private String parseJson(String response) {
        String ret = "";
        JSONObject obj;
        try {
            obj = new JSONObject(response).getJSONObject("dados");
            JSONArray nm = obj.names();
            int qtTabs = nm.length(); // quantidade de tabelas no json
            for (int k = 0; k < qtTabs; k++) {
                int qtReg = 0;
                String nmTable = nm.getString(k);
                JSONArray jArray = obj.getJSONArray(nmTable);

                int qtRows = jArray.length(); // quantidade de linhas
                if (qtRows == 0) {
                    ret += "  -" + nmTable + ": nenhum registro;";
                } else {
                    // Column names come from the first row only; a later row missing one of them
                    // makes getString throw, which ends the whole parse.
                    JSONArray nmCol = jArray.getJSONObject(0).names();
                    int qtCols = nmCol.length(); // quantidade de colunas
                    String[] cols_n = new String[qtCols];
                    String[] cols_v = new String[qtCols];
                    for (int i = 0; i < qtRows; i++) {
                        for (int j = 0; j < qtCols; j++) {
                            cols_n[j] = nmCol.getString(j);
                            cols_v[j] = jArray.getJSONObject(i).getString(nmCol.getString(j));
                        }
                        // Only the nine table names checked below are stored; rows of any other
                        // table are read but counted as zero, giving for example "  -x: 0
                        // registro".
                        if (nmTable.equals("municipio")) {
                            // Each lookup table is paired with its own Auxiliar constructor
                            // argument; FocoFragment reads the municipio list with the same
                            // argument 0.
                            Auxiliar mun = new Auxiliar(0);
                            // limpar runs while qtReg is still zero: before the first row, and
                            // again before each later row as long as no insert has succeeded, so a
                            // table is emptied before it is refilled.
                            if (qtReg == 0)
                                mun.limpar();
                            if (mun.insere(cols_n, cols_v))
                                qtReg++;
                        }
                        if (nmTable.equals("area")) {
                            Area area = new Area();
                            if (qtReg == 0)
                                area.limpar();
                            if (area.insere(cols_n, cols_v))
                                qtReg++;
                        }
                        if (nmTable.equals("quarteirao")) {
                            Quarteirao quarteirao = new Quarteirao();
                            if (qtReg == 0)
                                quarteirao.limpar();
                            if (quarteirao.insere(cols_n, cols_v))
                                qtReg++;
                        }
                        if (nmTable.equals("motivo")) {
                            Auxiliar motivo = new Auxiliar(1);
                            if (qtReg == 0)
                                motivo.limpar();
                            if (motivo.insere(cols_n, cols_v))
                                qtReg++;
                        }
                        if (nmTable.equals("zona")) {
                            Auxiliar zona = new Auxiliar(2);
                            if (qtReg == 0)
                                zona.limpar();
                            if (zona.insere(cols_n, cols_v))
                                qtReg++;
                        }
                        if (nmTable.equals("execucao")) {
                            Auxiliar execucao = new Auxiliar(3);
                            if (qtReg == 0)
                                execucao.limpar();
                            if (execucao.insere(cols_n, cols_v))
                                qtReg++;
                        }
                        if (nmTable.equals("metodo")) {
                            Auxiliar metodo = new Auxiliar(4);
                            if (qtReg == 0)
                                metodo.limpar();
                            if (metodo.insere(cols_n, cols_v))
                                qtReg++;
                        }
                        if (nmTable.equals("local")) {
                            Auxiliar local = new Auxiliar(5);
                            if (qtReg == 0)
                                local.limpar();
                            if (local.insere(cols_n, cols_v))
                                qtReg++;
                        }
                        if (nmTable.equals("ambiente")) {
                            Auxiliar ambiente = new Auxiliar(6);
                            if (qtReg == 0)
                                ambiente.limpar();
                            if (ambiente.insere(cols_n, cols_v))
                                qtReg++;
                        }
                    }
                    //vai montar o resultado
                    ret += "  -" + nmTable + ": " + qtReg;
                    // Example: three stored rows of area give "  -area: 3 registros" plus a
                    // newline, and one or zero give the singular "registro". An empty table
                    // instead gets "nenhum registro;" with no newline.
                    if (qtReg > 1)
                        ret += " registros\n";
                    else
                        ret += " registro\n";
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // The message replaces everything built so far, but rows inserted before the failure
            // are not removed.
            ret = e.getMessage();
        }
        return ret;
    }

    /**
     * Expects a JSON array of objects that each hold id and status; a single Foco instance handles
     * every update.
     */
    public String parseRetorno(String response) {
        String ret = "";
        Foco foco;
        Integer qt=0;
        JSONArray jArray;
        JSONObject jObject;
        int j = 0;
        try {
            jArray = new JSONArray(response);
            j = jArray.length(); // quantidade de linhas
            foco = new Foco(0);
            for (int i = 0; i < j; i++) {
                jObject = jArray.getJSONObject(i);
                // get(...).toString() accepts numbers or strings for both fields; a missing key
                // throws JSONException and stops the loop after the updates already made.
                foco.atualizaStatus(jObject.get("id").toString(),jObject.get("status").toString());
                qt++;
            }
            //vai montar o resultado
            ret = "  -: "+qt;
            // Example: an array of two items yields "  -: 2 registros" plus a newline, and an
            // empty array yields "  -: 0 registro".
            if (qt > 1)
                ret += " registros\n";
            else
                ret += " registro\n";
        } catch (JSONException e) {
            e.printStackTrace();
            ret = e.getMessage();
        }
        return ret;
    }
}
