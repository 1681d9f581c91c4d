/*
 * Toast subclass that shows text in the custom_toast layout; the duration is fixed at
 * construction, and each call to show(CharSequence) inflates a fresh layout, installs it as the
 * view, sets the text and displays it.
 */
package Utilitarios;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaro.entomob.R;

public class MyToast extends Toast {

    private Context context;


    public MyToast(Context context, int duration)
    {
        super(context);
        this.context = context;
        setDuration(duration);
    }

    public void show(CharSequence texto)
    {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.custom_toast,null);
        TextView mensagem = (TextView)layout.findViewById(R.id.text_toast);
        setView(layout);

        mensagem.setText(texto);

        super.show();

    }
}
