/*
 * Builds its view in code as a four-column GridView of ImageIdListAdapter items. A tap decodes the
 * drawable at the same position in Utils.listImageIds at full size and hands it to the hosting
 * activity. The fragment therefore has to sit in a CutPasteCollageActivity, and grid positions
 * have to line up with listImageIds.
 */
package com.belbera.cut.paste.photo.effect;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * The sticker page: a tap puts that sticker on the collage.
 */
public class StickerFragment extends Fragment implements AdapterView.OnItemClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GridView grid = new GridView(getActivity());
		grid.setNumColumns(4);
		grid.setAdapter(new ImageIdListAdapter(getActivity()));
		grid.setOnItemClickListener(this);
		return grid;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		((CutPasteCollageActivity) getActivity()).showCollageImage(
				BitmapFactory.decodeResource(getResources(), Utils.listImageIds[position]));
	}
}
