/*
 * Parses a schedule response into SchedualObjectDataModel objects, each stored in a map keyed by
 * tdid and in a list in arrival order. Records from "userdata" fill the first map and list and
 * take the caller's nextDayTrip flag. When "status2" equals "true", ignoring case, records from
 * "userdata2" fill the TwoMan map and list. Every record inflates its own row view, so the same
 * Context is handed to each model.
 */
package com.ellavio.transmedical_driver.DataModels.SchedualListMangerDataModel;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchedualListManger {

    private Context context;
    /**
     * Map and list hold the same objects; a repeated tdid overwrites the map entry but adds a
     * second list item, so the list can be longer than the map.
     */
    public HashMap<String,SchedualObjectDataModel> schedualObjectDataModelHashMap = new HashMap<>();
    public List<SchedualObjectDataModel> schedualObjectDataModelList = new ArrayList<>();
    public HashMap<String,SchedualObjectDataModel> schedualObjectTwoManDataModelHashMap = new HashMap<>();
    public List<SchedualObjectDataModel> schedualObjectTwoManDataModelList = new ArrayList<>();

    public SchedualListManger(){}

    /**
     * A JSONException from any key, including a missing "status2", ends parsing at that point and
     * records already added stay, so valid userdata with no status2 leaves the TwoMan collections
     * empty. The no-argument constructor leaves all four collections empty.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public SchedualListManger(JSONObject jsonObject, Context context, boolean nextDayTrip){

        this.context = context;
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("userdata");
            for (int i = 0; i < jsonArray.length(); i++){
                SchedualObjectDataModel schedualObjectDataModel = new SchedualObjectDataModel(jsonArray.getJSONObject(i),this.context,nextDayTrip);
                schedualObjectDataModelHashMap.put(schedualObjectDataModel.tdid,schedualObjectDataModel);
                schedualObjectDataModelList.add(schedualObjectDataModel);
            }

            if (jsonObject.getString("status2").equalsIgnoreCase("true")){
                JSONArray jsonArray2 = jsonObject.getJSONArray("userdata2");
                    for (int i = 0; i < jsonArray2.length(); i++){
                    // Passes true for nextDayTrip here whatever the caller asked for.
                    SchedualObjectDataModel schedualObjectDataModel = new SchedualObjectDataModel(jsonArray2.getJSONObject(i),this.context,true);
                    schedualObjectTwoManDataModelHashMap.put(schedualObjectDataModel.tdid,schedualObjectDataModel);
                    schedualObjectTwoManDataModelList.add(schedualObjectDataModel);
                }
             }



        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
