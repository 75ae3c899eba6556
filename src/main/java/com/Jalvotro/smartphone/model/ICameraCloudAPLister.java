/*
 * Contract for merging scanned and saved Wi-Fi AP lists, an optional active AP and a label for a
 * trailing entry into one ordered CloudWifiAP list.
 */
package com.Jalvotro.smartphone.model;

import com.Jalvotro.smartphone.pojo.AP2;
import com.Jalvotro.smartphone.pojo.AP3;
import com.Jalvotro.smartphone.pojo.CloudWifiAP;
import com.Jalvotro.smartphone.pojo.WifiAP;

import java.util.List;

/**
 * Support methods for manage Wi-Fi AP on camera.
 */
public interface ICameraCloudAPLister {
	
	List<CloudWifiAP> sortCloudAPList(List<AP3> ap3_scanList,List<AP2> ap2_saveList,WifiAP cloudAPtemp,String othersStr);
}
