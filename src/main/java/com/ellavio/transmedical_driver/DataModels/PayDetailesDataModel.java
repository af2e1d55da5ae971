/*
 * Plain holder of public string fields in three groups by the prefixes cr_, pr_ and last_, plus
 * confirmed and timesheet_id; nothing here parses or checks values, so numeric figures stay as
 * text and callers convert them.
 */
package com.ellavio.transmedical_driver.DataModels;

public class PayDetailesDataModel {

    /**
     * The totalhours and payableamount fields of every group, plus cr_totalovetime, start as "0";
     * every other field starts empty, including the pr_ and last_ overtime fields.
     */
    public String cr_totalhours = "0";
    public String cr_totalovetime = "0";
    public String cr_hourrate = "";
    public String cr_payableamount = "0";
    public String cr_daystart = "";
    public String cr_dayend = "";
    public String confirmed = "";
    public String timesheet_id = "";
    public String pr_totalhours = "0";
    public String pr_totalovetime = "";
    public String pr_hourrate = "";
    public String pr_payableamount = "0";
    public String pr_daystart = "";
    public String pr_dayend = "";
    public String last_totalhours = "0";
    public String last_totalovetime = "";
    public String last_payableamount = "0";
    public String last_approval = "";
    public String cr_runs = "";
    public String cr_miles = "";
    public String pr_runs = "";
    public String pr_miles = "";
    public String last_runs = "";
    public String last_miles = "";


    public PayDetailesDataModel() {}
}
