/*
 * Ten public String fields and no methods, so any numeric value in them stays unparsed text.
 */
package com.dorravex.OAConnect.Model;

public class WeatherModel {
    public String city;
    public String district;
    public String date;
    public String dir;
    public String sc;
    public String pres;
    public String tmp;
    public String max;
    public String min;
    public String txt;
}
