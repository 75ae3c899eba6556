/*
 * Wraps one FlirGSetting with the inherited result status; the constructor creates a default
 * FlirGSetting, so getFlirGeneralSetting returns non-null until null is set.
 */
package com.Jalvotro.smartphone.pojo;

public class FlirGeneralSetting  extends BaseResponse  {

	private FlirGSetting gSetting;
	
	public FlirGeneralSetting() {
		super();
		this.gSetting = new FlirGSetting();
	}

	public FlirGSetting getFlirGeneralSetting() {
		return gSetting;
	}

	public void setFlirGeneralSetting(FlirGSetting gSetting) {
		this.gSetting = gSetting;
	}

	@Override
	public String toString() {
		return "FlirGeneralSetting [gSetting=" + gSetting + ", resultStatus="
				+ resultStatus + "]";
	}
	
	
}
