/*
 * Fills a list with one row per Model, showing the image resource from getId and the text from
 * getValue. Each getView call inflates a fresh row and does not reuse convertView. The context
 * must be a MainActivity, since getView casts it to reach its layout inflater.
 */
package com.lorlavan.quavalia.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlavan.quavalia.MainActivity;
import com.lorlavan.quavalia.R;
import com.lorlavan.quavalia.adapters.model.Model;

public class CustomListViewAdapter extends ArrayAdapter<Model> {
    private Context context = null;
    private Model[] modelItems = null;

    public CustomListViewAdapter(Context context, Model[] resource) {
        super(context, R.layout.listview_row, resource);
        this.context = context;

        // Kept so getView can index rows by position; the same array given to super sets the row
        // count.
        modelItems = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // attachToRoot is false because the list adds the returned row to the parent itself.
        View rCustomlistViewData = ((MainActivity) context).getLayoutInflater().inflate(R.layout.listview_row, parent, false);
        ImageView rowImageView = (ImageView) rCustomlistViewData.findViewById(R.id.listview_row_image);
        TextView valueTextView = (TextView) rCustomlistViewData.findViewById(R.id.listview_row_text);

        // Set the image and the text for this row
        rowImageView.setImageResource(modelItems[position].getId());
        valueTextView.setText(modelItems[position].getValue());

        return rCustomlistViewData;
    }

}
