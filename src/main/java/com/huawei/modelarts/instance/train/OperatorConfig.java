/*
 * Holds an Obs, created up front so getObs is non-null unless setObs(null) is called, plus an
 * ide_mode flag for JSON.
 */
package com.huawei.modelarts.instance.train;

import com.fasterxml.jackson.annotation.JsonProperty;

public class OperatorConfig {
	private Obs obs = new Obs();
	
	@JsonProperty("ide_mode")
	private boolean ideMode;

	public Obs getObs() {
		return obs;
	}

	public void setObs(Obs obs) {
		this.obs = obs;
	}

	public boolean isIdeMode() {
		return ideMode;
	}

	public void setIdeMode(boolean ideMode) {
		this.ideMode = ideMode;
	}
	
	
}
