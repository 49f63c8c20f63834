/*
 * Binds a list of language names, optional subtitles and one radio-checked row into rows inflated
 * from a layout. Each row stores its position as its view tag. A click reads that tag, forwards it
 * to the parent ListView's item click listener, then moves the check mark and redraws the list.
 * The selected index is held here, and the owner can reset it with setSelectedIndex.
 */
package com.lorlavan.quavalia.Localization.language_selection_dialog_controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorlavan.quavalia.R;

public class LanguageDialogAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;

    private CharSequence[] stringList,subtitleList;

    /**
     * Row position whose radio button is checked; a value outside 0 to count minus one leaves
     * every button unchecked.
     */
    private int selectedIndex = 0;
    public void setSelectedIndex(int index){
        selectedIndex = index;
    }

    /**
     * sublist is indexed with the same positions as list, so it must be at least as long; getCount
     * uses only the length of list.
     */
    public LanguageDialogAdapter(Context context,CharSequence[] list, CharSequence[] sublist,int selectedIndex) {
        mContext = context;
        stringList = list;
        inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.selectedIndex = selectedIndex;
        subtitleList = sublist;
    }

    @Override
    public int getCount() {
        return stringList.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, final ViewGroup viewGroup) {

        if(view == null){
            //inflate view
            view = View.inflate(mContext,R.layout.language_selector_layout_item, null);

            // Attached only when a row is first inflated and kept by recycled rows, which works
            // because the listener reads the tag at click time instead of capturing i.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //FIXME: probably need to change this to avoid cast
                    ((ListView)viewGroup).getOnItemClickListener().onItemClick(null,v, (int) v.getTag(),-1);
                    // The forwarded call above passes a null parent and id -1, so the listener
                    // must rely only on the position. This update runs after it, and
                    // notifyDataSetChanged redraws every radio button.
                    selectedIndex = (int)v.getTag();
                    notifyDataSetChanged();
                }
            });
        }

        TextView textView = (TextView)view.findViewById(R.id.subtitle_txt);
        // Cleared and hidden first because a recycled row may still show another row's subtitle.
        textView.setText("");
        textView.setVisibility(View.GONE);
        if(subtitleList[i]!=null && subtitleList[i].length()>0){
            textView.setVisibility(View.VISIBLE);
            textView.setText(subtitleList[i]);
        }

        textView = (TextView)view.findViewById(R.id.title_txt);
        textView.setText(stringList[i]);


        RadioButton radioButton = (RadioButton)view.findViewById(R.id.radioButton);
        // Reset for the same recycling reason, then checked only on the selected row.
        radioButton.setChecked(false);
        if(selectedIndex==i)
            radioButton.setChecked(true);

        // Updated on every bind so the click listener reports this row's current position.
        view.setTag(i);

        return view;
    }
}
