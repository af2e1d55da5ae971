/*
 * Keeps one lazily created instance that holds a single schedule object, so one part of the app
 * can store it with the setter and another can read it with the getter.
 */
package com.ellavio.transmedical_driver.SingletonClasses;

import com.ellavio.transmedical_driver.DataModels.SchedualListMangerDataModel.SchedualObjectDataModel;

public class CallDetailSingleton {
    private static CallDetailSingleton callDetailSingleton = null;
    private SchedualObjectDataModel schedualObjectDataModel;

    private CallDetailSingleton()
    {

    }

    /**
     * The first call creates the instance, and every later call returns that same object.
     */
    public static CallDetailSingleton getInstance()
    {
        if(callDetailSingleton == null)
            callDetailSingleton = new CallDetailSingleton();
        return callDetailSingleton;
    }

    public void setSchedualObjectDataModel(SchedualObjectDataModel schedualObjectDataModel) {
        this.schedualObjectDataModel = schedualObjectDataModel;
    }

    /**
     * Returns null until the setter has been called.
     */
    public SchedualObjectDataModel getSchedualObjectDataModel() {
        return schedualObjectDataModel;
    }
}
