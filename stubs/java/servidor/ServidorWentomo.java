/*
 * Stand-in for the entomob web service (base address ending in wentomo/), for the tests and the
 * README's start; it is not the real server. It runs in-process on 127.0.0.1:
 *   GET  <base>Importa.php            answers {"dados": {table: [row, ...], ...}} with the nine
 *                                     lookup tables of its data file (stubs/importa.json).
 *   POST <base>Exporta.php?tipo=foco  reads form field "dados" (Foco.composeJSONfromSQLite), stores
 *                                     each foco with its investigações and SINAN rows under the next
 *                                     investigation number and answers [{"id": id_foco,
 *                                     "status": number}], "0" for a foco it could not store.
 */
package servidor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class ServidorWentomo {

    private final HttpServer server;
    private final JsonObject tabelas;
    private final List<JsonObject> focos = new ArrayList<>();

    /** Serves the tables of the given data file; start() opens it on a free port. */
    public ServidorWentomo(Path dados) throws IOException {
        String texto = new String(Files.readAllBytes(dados), StandardCharsets.UTF_8);
        tabelas = JsonParser.parseString(texto).getAsJsonObject().getAsJsonObject("dados");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/wentomo/Importa.php", this::importa);
        server.createContext("/wentomo/Exporta.php", this::exporta);
    }

    /** Starts the stand-in on stubs/importa.json and points the app's setting at it. */
    public static ServidorWentomo inicia() throws IOException {
        ServidorWentomo servidor = new ServidorWentomo(Paths.get("stubs", "importa.json")).start();
        System.setProperty("entomob.servidor", servidor.base());
        return servidor;
    }

    public ServidorWentomo start() {
        server.start();
        return this;
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/wentomo/";
    }

    public void para() {
        server.stop(0);
    }

    /** The focos stored so far, each with "num_invest" and its "investigacao" and "sinan" arrays. */
    public synchronized List<JsonObject> focos() {
        return new ArrayList<>(focos);
    }

    private void importa(HttpExchange troca) throws IOException {
        JsonObject resposta = new JsonObject();
        resposta.add("dados", tabelas);
        responde(troca, 200, resposta.toString());
    }

    private void exporta(HttpExchange troca) throws IOException {
        String corpo = new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String dados = null;
        for (String par : corpo.split("&")) {
            String[] nomeValor = par.split("=", 2);
            if (nomeValor.length == 2 && URLDecoder.decode(nomeValor[0], "UTF-8").equals("dados")) {
                dados = URLDecoder.decode(nomeValor[1], "UTF-8");
            }
        }
        if (!"POST".equals(troca.getRequestMethod()) || dados == null
                || !String.valueOf(troca.getRequestURI().getQuery()).contains("tipo=foco")) {
            responde(troca, 400, "pedido sem dados de focos");
            return;
        }
        JsonArray retorno = new JsonArray();
        try {
            for (JsonElement elemento : JsonParser.parseString(dados).getAsJsonArray()) {
                JsonObject foco = elemento.getAsJsonObject();
                JsonObject status = new JsonObject();
                status.addProperty("id", foco.get("id_foco").getAsString());
                status.addProperty("status", guarda(foco));
                retorno.add(status);
            }
        } catch (RuntimeException e) {
            responde(troca, 400, "dados invalidos: " + e.getMessage());
            return;
        }
        responde(troca, 200, retorno.toString());
    }

    /**
     * Stores a foco whose municipality is one of the served ones and whose investigacao and sinan
     * fields hold JSON arrays; returns its investigation number, or "0" when it is not stored.
     */
    private synchronized String guarda(JsonObject foco) {
        JsonObject guardado = foco.deepCopy();
        try {
            guardado.add("investigacao", JsonParser.parseString(foco.get("investigacao").getAsString()).getAsJsonArray());
            guardado.add("sinan", JsonParser.parseString(foco.get("sinan").getAsString()).getAsJsonArray());
        } catch (RuntimeException e) {
            return "0";
        }
        if (!existe("municipio", "id_municipio", foco.get("id_municipio"))) {
            return "0";
        }
        String numero = String.valueOf(focos.size() + 1);
        guardado.addProperty("num_invest", numero);
        focos.add(guardado);
        return numero;
    }

    private boolean existe(String tabela, String coluna, JsonElement valor) {
        if (valor == null || valor.isJsonNull()) {
            return false;
        }
        for (JsonElement linha : tabelas.getAsJsonArray(tabela)) {
            if (linha.getAsJsonObject().get(coluna).getAsString().equals(valor.getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static void responde(HttpExchange troca, int codigo, String texto) throws IOException {
        byte[] bytes = texto.getBytes(StandardCharsets.UTF_8);
        troca.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        troca.sendResponseHeaders(codigo, bytes.length);
        try (OutputStream saida = troca.getResponseBody()) {
            saida.write(bytes);
        }
    }
}
