/*
 * Adapts a list of Sinan records to a list view, writing each record's number, latitude and
 * longitude with a label into three TextViews of the row layout given to the constructor.
 */
package Utilitarios;

import Entidades.Sinan;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyvaro.entomob.R;

import java.util.List;

public class SinanAdapter extends ArrayAdapter<Sinan> {
    Context _context;
    int _resource;


    public SinanAdapter(@NonNull Context context, int resource, @NonNull List<Sinan> objects) {
        super(context, resource, objects);
        _context = context;
        _resource = resource;
    }

    /**
     * Inflates a new view for every position and ignores convertView, so the resource must hold
     * textView12, textView13 and textView16. A record with no stored row shows "Numero: null".
     */
    @Override
    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        String num = "Numero: " + getItem(position).getNumero();
        String lat = "Lat:  " + getItem(position).getLatitude();
        String lon = "Long: " + getItem(position).getLongitude();

        LayoutInflater inflater = LayoutInflater.from(_context);
        convertView = inflater.inflate(_resource, parent, false);

        TextView textView1 = (TextView) convertView.findViewById(R.id.textView12);
        TextView textView2 = (TextView) convertView.findViewById(R.id.textView13);
        TextView textView3 = (TextView) convertView.findViewById(R.id.textView16);

        textView1.setText(num);
        textView2.setText(lat);
        textView3.setText(lon);

        return convertView;
    }
}
