/*
 * Binds matrix entries to rows with a number line, the HTML-stripped PROYECTO text and an optional
 * category header. An empty array shows a single "Matriz no disponibles" placeholder. Entries
 * carrying a FIRST key show the header, with CATEGORIA converted by toTitleCase.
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

import org.json.JSONException;
import org.json.JSONObject;

public class MatrizAdapter extends ArrayAdapter<JSONObject> {
	private Activity context;
	private int layoutResourceId;
	public JSONObject[] data;
	private boolean empty;

	public MatrizAdapter(Activity context, JSONObject[] data) {
		super(context, R.layout.row_matriz, data);
		this.context = context;
		this.data = data;
		// Fixed at construction, and getCount and getView both branch on it.
		this.empty = data.length == 0;
		layoutResourceId = R.layout.row_matriz;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		RowHolder holder;

		if(empty){
			row = inflater.inflate(R.layout.row_empty, parent, false);		
			TextView label = row.findViewById(R.id.label1);
			label.setText("Matriz no disponibles");
			return row;
		}

		if (row == null) {
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new RowHolder();
			holder.numero = row.findViewById(R.id.tituloLbl);
			holder.titulo = row.findViewById(R.id.bodyLbl);
			holder.division = row.findViewById(R.id.section_div);

			row.setTag(holder);
		} else {
			holder = (RowHolder) row.getTag();
		}

		JSONObject object = data[position];

		try {

			// Only the presence of FIRST matters, not its value. The other rows hide the header
			// with GONE, so recycled rows lose it and it takes no space.
			if(object.has("FIRST")){
				holder.division.setVisibility(View.VISIBLE);
				holder.division.setText(toTitleCase(object.getString("CATEGORIA")));
			}
			else{
				holder.division.setVisibility(View.GONE);
			}

			// NUMERO "15" shows as "Número: 15".
			holder.numero.setText(String.format("N\u00famero: %s", object.getString("NUMERO")));
			holder.titulo.setText(Html.fromHtml(object.getString("PROYECTO")).toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return row;
	}

	/**
	 * Capitalizes the first non-whitespace character of each run and lowercases the rest, keeping
	 * all whitespace, and null returns null. "OBRAS  públicas" becomes "Obras  Públicas": the
	 * second space leaves upper set, so 'p' becomes 'P'.
	 */
	public static String toTitleCase(String givenString) {
	if(givenString == null){
		return null;
	}
    
	StringBuilder sb = new StringBuilder(givenString);
    
	boolean upper = true;
	for(int i = 0, n = sb.length(); i < n; i++) {
			char current = sb.charAt(i);
			if(upper) {
				if(!Character.isWhitespace (current)){
					sb.setCharAt(i, Character.toTitleCase(current));
					upper = false;
				}
			}
			else {
				if(Character.isWhitespace(current))
					upper = true;
				else
					sb.setCharAt(i, Character.toLowerCase(current));
			}
		}
		return sb.toString();
	}
	
	private static class RowHolder {
		TextView numero;
		TextView titulo;
		TextView division;
	}

	@Override
	public int getCount() {
		// One row for the placeholder when the array is empty.
		return this.empty ? 1 : this.data.length;
	}

}
