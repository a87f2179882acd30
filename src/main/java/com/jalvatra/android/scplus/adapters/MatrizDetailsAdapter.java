/*
 * Binds detail entries, each with TITULO and VALOR, to rows that hold two alternative layouts.
 * Each entry's LINEA boolean decides which layout is visible and filled: the RelativeLayout with
 * titulo2 and valor2, or the LinearLayout block with titulo and valor. There is no placeholder, so
 * an empty array shows no rows.
 */
package com.jalvatra.android.scplus.adapters;

import android.app.Activity;
import android.text.Html;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvatra.android.scplus.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MatrizDetailsAdapter extends ArrayAdapter<JSONObject> {
	private Activity context;
	private int layoutResourceId;
	public JSONObject[] data;

	public MatrizDetailsAdapter(Activity context, JSONObject[] data) {
		super(context, R.layout.row_matriz_detalles, data);
		this.context = context;
		this.data = data;
		layoutResourceId = R.layout.row_matriz_detalles;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		RowHolder holder;
		
		  try {
			 
			  JSONObject object = data[position];

				// Justification is set once at inflation, because recycled rows keep it.
				if (row == null) {
					row = inflater.inflate(R.layout.row_matriz_detalles, parent, false);

					holder = new RowHolder();
					holder.bloqueLayout = row.findViewById(R.id.bloqueLayout);
					holder.titulo = row.findViewById(R.id.tituloLbl);
				    holder.valor = row.findViewById(R.id.bodyLbl);
				    holder.valor.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
				    holder.lineaLayout = row.findViewById(R.id.lineaLayout);
					holder.titulo2 = row.findViewById(R.id.tituloLbl2);
				    holder.valor2 = row.findViewById(R.id.bodyLbl2);
				    
					row.setTag(holder);
				} else {
					holder = (RowHolder) row.getTag();
				}
			
				// Both visibilities are set every time, since a recycled row may have shown the
				// other layout. getBoolean throws if LINEA is missing, leaving the row unfilled.
				if(object.getBoolean("LINEA")){
					holder.lineaLayout.setVisibility(View.VISIBLE);
					holder.bloqueLayout.setVisibility(View.GONE);
					holder.titulo2.setText(Html.fromHtml(object.getString("TITULO")).toString());
					holder.valor2.setText(Html.fromHtml(object.getString("VALOR")).toString());
				}
				else{
					holder.lineaLayout.setVisibility(View.GONE);
					holder.bloqueLayout.setVisibility(View.VISIBLE);
					holder.titulo.setText(Html.fromHtml(object.getString("TITULO")).toString());
					holder.valor.setText(Html.fromHtml(object.getString("VALOR")).toString());
				}
			  
		} catch (JSONException e) {
			// Errors are only logged, and the inflated or recycled row is returned as it stands.
			e.printStackTrace();
		}
		return row;
	}

	private static class RowHolder {
		LinearLayout bloqueLayout;
		TextView titulo;
		TextView valor;
		
		RelativeLayout lineaLayout;
		TextView titulo2;
		TextView valor2;
	}

	@Override
	public int getCount() {
		// Counts the array directly, unlike the other adapters, so an empty array gives zero rows.
		return this.data.length;
	}

}
