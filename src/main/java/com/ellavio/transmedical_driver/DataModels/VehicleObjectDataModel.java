/*
 * Plain holder for three string fields id, vnumber and vname, each starting empty.
 */
package com.ellavio.transmedical_driver.DataModels;

public class VehicleObjectDataModel {

    public String id = "";
    public String vnumber = "";
    public String vname = "";

    public VehicleObjectDataModel(){}

}
