package com.Jalvotro.smartphone.pojo;

/**
 * The general settings of a car camcorder.
 */
public class CarCamcorderGeneralSetting extends BaseResponse {
	private CarCamGSetting carCamGeneralSetting;

	public void setCarCamGeneralSetting(CarCamGSetting carCamGeneralSetting) {
		this.carCamGeneralSetting = carCamGeneralSetting;
	}
}
