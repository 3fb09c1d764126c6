/*
 * Describes one compute specification read from JSON, with unknown keys skipped. Snake_case keys
 * map onto camelCase fields, while core, cpu and storage bind under their own names. Absent
 * numeric or boolean keys leave 0 or false, and the description is filled only by calling code.
 */
package com.huawei.modelarts.instance.train;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Spec {
	@JsonProperty("spec_id")
	private long specId;
	private String core;
	private String cpu;
	@JsonProperty("gpu_num")
	private int gpuNum;
	@JsonProperty("gpu_type")
	private String gpuType;
	@JsonProperty("spec_code")
	private String specCode;
	@JsonProperty("unit_num")
	private int unitNum;
	@JsonProperty("max_num")
	private int maxNum;
	private String storage;
	@JsonProperty("interface_type")
	private int interfaceType;
	/**
	 * A missing no_resource key reads as false, so isNoResource returns false unless the JSON sets
	 * it.
	 */
	@JsonProperty("no_resource")
	private boolean noResource;
	private int waitingJobCount;

	/**
	 * Ignored when reading and when writing JSON, so it stays null until setDescription is called.
	 */
	@JsonIgnore
	private String description;

	public long getSpecId() {
		return specId;
	}

	public void setSpecId(long specId) {
		this.specId = specId;
	}

	public String getCore() {
		return core;
	}

	public void setCore(String core) {
		this.core = core;
	}

	public String getCpu() {
		return cpu;
	}

	public void setCpu(String cpu) {
		this.cpu = cpu;
	}

	public int getGpuNum() {
		return gpuNum;
	}

	public void setGpuNum(int gpuNum) {
		this.gpuNum = gpuNum;
	}

	public String getGpuType() {
		return gpuType;
	}

	public void setGpuType(String gpuType) {
		this.gpuType = gpuType;
	}

	public String getSpecCode() {
		return specCode;
	}

	public void setSpecCode(String specCode) {
		this.specCode = specCode;
	}

	public int getUnitNum() {
		return unitNum;
	}

	public void setUnitNum(int unitNum) {
		this.unitNum = unitNum;
	}

	public int getMaxNum() {
		return maxNum;
	}

	public void setMaxNum(int maxNum) {
		this.maxNum = maxNum;
	}

	public String getStorage() {
		return storage;
	}

	public void setStorage(String storage) {
		this.storage = storage;
	}

	public int getInterfaceType() {
		return interfaceType;
	}

	public void setInterfaceType(int interfaceType) {
		this.interfaceType = interfaceType;
	}

	public boolean isNoResource() {
		return noResource;
	}

	public void setNoResource(boolean noResource) {
		this.noResource = noResource;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getWaitingJobCount() {
		return waitingJobCount;
	}

	public void setWaitingJobCount(int waitingJobCount) {
		this.waitingJobCount = waitingJobCount;
	}
}
