/*
 * Holds an auto-stop setting: a nullable enable flag and a duration, read and written through
 * plain accessors.
 */
package com.huawei.modelarts.instance.ssh.model;

public class AutoStop {
	
	private Boolean enable;
	private long duration;
	
	public Boolean getEnable() {
		return enable;
	}
	public void setEnable(Boolean enable) {
		this.enable = enable;
	}
	
	public long getDuration() {
		return duration;
	}
	public void setDuration(long duration) {
		this.duration = duration;
	}

}
