/*
 * Holds one OBS location, which JSON reads and writes under the key obs_url.
 */
package com.huawei.modelarts.instance.train;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Obs {

	@JsonProperty("obs_url")
	private String obsUrl;

	public String getObsUrl() {
		return obsUrl;
	}

	public void setObsUrl(String obsUrl) {
		this.obsUrl = obsUrl;
	}
}
