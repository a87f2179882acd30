/*
 * Binds message JSON objects to rows showing FECHA and either text or an image, with a single
 * placeholder row when the array is empty. When TIPO equals "Imagen", MSG is treated as an image
 * URL and loaded through UiUtils into a TouchImageView using the adapter's ImageCache. Any other
 * TIPO shows MSG as HTML-stripped text.
 */
package com.jalvatra.android.scplus.adapters;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalvatra.android.scplus.R;
import com.jalvatra.android.scplus.ui.ImageCache;
import com.jalvatra.android.scplus.ui.TouchImageView;
import com.jalvatra.android.scplus.ui.UiUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MensajesAdapter extends ArrayAdapter<JSONObject> {
	private Activity context;
	private int layoutResourceId;
	public JSONObject[] data;
	private boolean empty;
	/**
	 * Created once per adapter and shared by every image row it binds.
	 */
	private ImageCache cache;

	public MensajesAdapter(Activity context, JSONObject[] data) {
		super(context, R.layout.row_mensaje, data);
		this.context = context;
		this.data = data;
		this.empty = data.length == 0;
		layoutResourceId = R.layout.row_mensaje;
		cache = new ImageCache(context);
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		RowHolder holder;
		
		if(empty){
			row = inflater.inflate(R.layout.row_empty, parent, false);		
			TextView label = row.findViewById(R.id.label1);
			label.setText("No hay mensajes disponibles");
			return row;
		}

		// Recycled rows reuse the RowHolder stored in their tag, so the ID lookups are skipped.
		if (row == null) {
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new RowHolder();
			holder.fecha = row.findViewById(R.id.fechaLbl);
			holder.mensaje = row.findViewById(R.id.mensajeLbl);
			holder.imagen = row.findViewById(R.id.imagen);

			row.setTag(holder);
		} else {
			holder = (RowHolder) row.getTag();
		}

		JSONObject object = data[position];

		try {
			holder.fecha.setText(object.getString("FECHA"));
			// The comparison is exact and case-sensitive. Each branch sets both visibilities,
			// because a recycled row may have shown the other kind of message.
			if(object.getString("TIPO").equals("Imagen")){
				holder.mensaje.setVisibility(View.GONE);
				holder.imagen.setVisibility(View.VISIBLE);
				UiUtils.loadImageUrl(this.cache, holder.imagen, object.getString("MSG"));
			}
			else{
				holder.mensaje.setVisibility(View.VISIBLE);
				holder.imagen.setVisibility(View.GONE);
				holder.mensaje.setText(Html.fromHtml(object.getString("MSG")).toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return row;
	}

	private static class RowHolder {
		TextView fecha;
		TextView mensaje;
		TouchImageView imagen;
	}

	@Override
	public int getCount() {
		// One placeholder row when the array is empty.
		return this.empty ? 1 : this.data.length;
	}

}
