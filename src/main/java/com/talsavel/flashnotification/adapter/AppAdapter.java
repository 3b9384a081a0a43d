package com.talsavel.flashnotification.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsavel.flashnotification.R;
import com.talsavel.flashnotification.model.AppInfoToShow;

import java.util.ArrayList;

/**
 * Shows each app as a row with its label, its icon and a check-box image that reflects whether it
 * is selected.
 */
public class AppAdapter extends ArrayAdapter<AppInfoToShow>{

    ArrayList<AppInfoToShow> arrayList;
    Context context;
    PackageManager packageManager;

    /*
     * ArrayAdapter's public constructor
     *
     * @param Context context       -The current context
     * @param int rID               -The resource ID for a layout file containing a layout
     *                               to use when instantiating views
     * @param ArrayList arrayList   -The objects to represent in the ListView
     */
    public AppAdapter(Context context, int rID, ArrayList<AppInfoToShow> arrayList) {
        super(context, rID, arrayList);

        //Initialize data fields before inflating the view
        this.arrayList = arrayList;
        this.context = context;
        this.packageManager = context.getPackageManager();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        ViewHolder vh;

        // A new row view is inflated every time; the recycled view is not reused
        if (true) {
            // Passing a null parent means the root layout parameters in the row XML are not
            // applied against the ListView.
            convertView = LayoutInflater.from(context).inflate(R.layout.row_app_layout, null);
            vh = new ViewHolder();

            vh.textView = convertView.findViewById(R.id.row_app_layput_tv_name);
            vh.imageView = convertView.findViewById(R.id.row_app_layout_iv_icon);
            vh.checkBox = convertView.findViewById(R.id.row_app_layout_iv_cb);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        //Get the app at the list position
        AppInfoToShow app = arrayList.get(position);
        vh.textView.setText(app.getName());
        vh.imageView.setImageDrawable(app.getIcon());

        // Both branches set an image, so a row never keeps the check state of an earlier item.
        if(app.isSelected()) vh.checkBox.setImageResource(R.drawable.ic_check_box_white_24dp);
        else vh.checkBox.setImageResource(R.drawable.ic_check_box_outline_blank_white_24dp);

        return convertView;
    }


    /**
     * Stored as the row's tag so the three child views are looked up by id once per inflated row.
     */
    private static class ViewHolder{
        TextView textView;
        ImageView imageView;
        ImageView checkBox;
    }
}
