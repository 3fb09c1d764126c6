/*
 * Wraps an AutoStop under the JSON key auto_stop for Jackson, and skips keys it does not know when
 * reading JSON.
 */
package com.huawei.modelarts.instance.ssh.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Options {
	@JsonProperty("auto_stop")
	private AutoStop autoStop;

	public AutoStop getAutoStop() {
		return autoStop;
	}
	public void setAutoStop(AutoStop autoStop) {
		this.autoStop = autoStop;
	}

}
