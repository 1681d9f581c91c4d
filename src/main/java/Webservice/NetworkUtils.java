/*
 * Fetches a URL's body with a plain HTTP GET. The connection's stream is copied into memory in 4
 * KB chunks and decoded as UTF-8, and any I/O failure, including a server that can't be reached,
 * comes back as an empty string.
 */
package Webservice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtils {

    /**
     * HTTP GET of uri. Returns the body as a string, or "" when the server can't be reached.
     */
    public static String getJSONFromAPI(String uri) {
        HttpURLConnection conexao = null;
        try {
            conexao = (HttpURLConnection) new URL(uri).openConnection();
            // Connecting and reading each give up after 15 seconds, so a silent server ends in the
            // empty-string path instead of blocking the caller.
            conexao.setConnectTimeout(15000);
            conexao.setReadTimeout(15000);
            InputStream entrada = conexao.getInputStream();
            ByteArrayOutputStream corpo = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int lidos;
            while ((lidos = entrada.read(buffer)) != -1) {
                corpo.write(buffer, 0, lidos);
            }
            entrada.close();
            return corpo.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (conexao != null) {
                conexao.disconnect();
            }
        }
    }
}
