package Utilitarios;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvaro.entomob.PrincipalActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Values kept between sessions (agent, last municipality) in the app's preferences.
 */
public class Storage {

    private static SharedPreferences preferencias() {
        return PrincipalActivity.getEntomoContext().getSharedPreferences("entomob", Context.MODE_PRIVATE);
    }

    /** An unknown key gives "". */
    public static String recupera(String chave) {
        return preferencias().getString(chave, "");
    }

    /** An unknown key gives 0. */
    public static int recuperaI(String chave) {
        return preferencias().getInt(chave, 0);
    }

    public static void insere(String chave, String valor) {
        preferencias().edit().putString(chave, valor).apply();
    }

    public static void insere(String chave, int valor) {
        preferencias().edit().putInt(chave, valor).apply();
    }

    /** Today's date as yyyy-MM-dd, the format of FocoFragment's date picker. */
    public static String dataAtual() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
