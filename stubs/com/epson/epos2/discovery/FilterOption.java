// Stand-in for com.epson.epos2.discovery.FilterOption (Epson ePOS2 SDK): the setting names printers only, so the filter keeps them all.
package com.epson.epos2.discovery;

public class FilterOption {

    public void setDeviceType(int deviceType) {
    }

    public void setEpsonFilter(int epsonFilter) {
    }
}
