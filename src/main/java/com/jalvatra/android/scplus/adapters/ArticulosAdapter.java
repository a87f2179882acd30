/*
 * Binds an array of article JSON objects to list rows showing PROYECTO, TITULO, an importance
 * drawable named by IMAGEN and a "new" marker. An empty array yields a single placeholder row
 * saying no articles are available. The marker depends on HORAS and on the comma-separated list of
 * seen IDs kept in UserPreferences.
 */
package com.jalvatra.android.scplus.adapters;

import android.text.Html;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvatra.android.scplus.MainActivity;
import com.jalvatra.android.scplus.R;
import com.jalvatra.android.scplus.data.UserPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticulosAdapter extends ArrayAdapter<JSONObject> {
	private MainActivity context;
	private int layoutResourceId;
	public JSONObject[] data;
	/**
	 * Fixed at construction from the array length, and both getView and getCount branch on it.
	 */
	private boolean empty;

	public ArticulosAdapter(MainActivity context, JSONObject[] data) {
		super(context, R.layout.row_articulo, data);
		this.context = context;
		this.data = data;
		this.empty = data.length == 0;
		this.layoutResourceId = R.layout.row_articulo;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		RowHolder holder;
		
		if(empty){
			row = inflater.inflate(R.layout.row_empty, parent, false);		
			TextView label = row.findViewById(R.id.label1);
			label.setText("No hay articulos disponibles");
			return row;
		}
		
		// Recycled rows carry their RowHolder in the view tag, so the ID lookups run once per
		// inflated row.
		if (row == null) {
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new RowHolder();
			holder.numero = row.findViewById(R.id.numeroLbl);
			holder.titulo = row.findViewById(R.id.tituloLbl);
			holder.importancia = row.findViewById(R.id.importanciaImg);
			holder.nuevo = row.findViewById(R.id.nuevo);

			row.setTag(holder);
		} else {
			holder = (RowHolder) row.getTag();
		}

		JSONObject object = data[position];
		
		UserPreferences prefs = new UserPreferences(this.context);

		try {
			holder.numero.setText(Html.fromHtml(object.getString("PROYECTO")).toString());
			holder.titulo.setText(Html.fromHtml(object.getString("TITULO")).toString());
			
			//Justificación
			holder.titulo.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
			
			//Nuevo
			if (object.getInt("HORAS") > 0) {
				// Any positive HORAS hides the marker.
				holder.nuevo.setVisibility(View.INVISIBLE);
			} else {
				// Otherwise the marker shows unless the ID is in the stored list: for "12,40" and
				// ID "40" the loop sets visto and the marker is hidden.
				String vistos = prefs.getArticulosVistos();
				if (vistos == null) {
					vistos = "";
				}
				String[] articulosVistos = vistos.split(",");
				boolean visto = false;

				for (int i = 0; i < articulosVistos.length; i++) {
					if (articulosVistos[i].equals(object.getString("ID"))) {
						visto = true;
					}
				}

				if (visto == false) {
					holder.nuevo.setVisibility(View.VISIBLE);
				} else {
					holder.nuevo.setVisibility(View.INVISIBLE);
				}
			}
			
			//Importancia
			int importanciaImgId = context.getResources().getIdentifier(object.getString("IMAGEN"), "drawable", context.getPackageName());
			// getIdentifier returns 0 when no drawable has that name, and the ImageView is then
			// left as it was.
			if(importanciaImgId != 0){
				holder.importancia.setImageResource(importanciaImgId);
			}
		} catch (JSONException e) {
			// A missing key is only logged, and the row is still returned.
			e.printStackTrace();
		}
		return row;
	}

	private static class RowHolder {
		TextView numero;
		TextView titulo;
		ImageView importancia;
		ImageView nuevo;
	}

	@Override
	public int getCount() {
		// An empty array still gives one row, the placeholder.
		return this.empty ? 1 : this.data.length;
	}

}
