/*
 * Inflates one row layout and keeps its eight child views in public fields, so
 * SchedualObjectDataModel can set their text and click listeners directly; the constructor
 * inflates first and only then looks the children up.
 */
package com.ellavio.transmedical_driver.DataModels.SchedualListMangerDataModel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ellavio.transmedical_driver.R;

public class SchedualObjectViewModel {

    public View schedualRowView;
    public TextView org_apptime;
    public TextView callIdTV;
    public TextView patientNameTV;
    public TextView pickUpTimeTV;
    public TextView dateTv;
    public TextView addressTV;
    public ImageButton mapIB;
    public ImageButton callDetailesIM;


    public SchedualObjectViewModel(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null root returns the row unattached and ignores the layout_ attributes
        // on its root element; the container it is later added to supplies the layout params.
        schedualRowView =  inflater.inflate(R.layout.infalte_call_roe_view_layout,null);
        initView();
    }

    /**
     * Each lookup returns null if the layout lacks that id, which would show up later as a
     * NullPointerException when the data model sets text or listeners.
     */
    private void initView() {
        org_apptime = schedualRowView.findViewById(R.id.org_apptime);
        callIdTV = schedualRowView.findViewById(R.id.callIdTV);
        patientNameTV = schedualRowView.findViewById(R.id.patientNameTV);
        pickUpTimeTV = schedualRowView.findViewById(R.id.pickUpTimeTV);
        dateTv = schedualRowView.findViewById(R.id.dateTv);
        addressTV = schedualRowView.findViewById(R.id.addressTV);
        mapIB = schedualRowView.findViewById(R.id.mapIB);
        callDetailesIM = schedualRowView.findViewById(R.id.callDetailesIM);
    }
}
