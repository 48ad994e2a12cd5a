/*
 * Supplies a font-preview cell for each entry of a string-array resource, drawing "Abc" in black
 * on white with that asset font. The constructor fills the static fontNames, which getCount and
 * getView then index, so an instance must exist before either runs.
 */
package com.belbera.cut.paste.photo.effect.text;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belbera.cut.paste.photo.effect.R;

public final class FontAdapter extends BaseAdapter {

	Context context;
	public static String[] fontNames;
	public TextView itemTextView;
	public Typeface itemTypeface;

	
	//retrieving the font names from resources files
	public FontAdapter(Context c) {
		this.context = c;
		// Static, so each new adapter replaces the array that other code indexes by list position.
		fontNames = c.getResources().getStringArray(R.array.FontFamily);
	}

	@Override
	public int getCount() {
		return fontNames.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Create a new view for each item referenced by the Adapter

		if (convertView == null) {
			// A reused cell is fully restyled below, so nothing from its previous position carries
			// over.
			itemTextView = new TextView(context);
		} else {
			itemTextView = (TextView) convertView;
		}
		// Creating font objects and assigning to list view.
		itemTypeface = Typeface.createFromAsset(context.getAssets(),
				fontNames[position]);
		itemTextView.setTypeface(itemTypeface);
		itemTextView.setText("Abc");
		itemTextView.setPadding(3, 3, 3, 3);
		itemTextView.setTextColor(Color.BLACK);
		itemTextView.setBackgroundColor(Color.WHITE);
		itemTextView.setGravity(Gravity.CENTER);
		// Size is in scaled pixels; the width and height below are plain pixels, 100 each.
		itemTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		itemTextView.setWidth(100);
		itemTextView.setHeight(100);
		return itemTextView;
	}

	

}
