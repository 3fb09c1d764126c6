/*
 * Carries one training job's settings in two groups: fields bound to snake_case JSON keys, which
 * form the body sent to the service, and fields marked @JsonIgnore, which hold client-side data
 * such as local paths, bucket ids, labels and display names. Inclusion rules trim that body:
 * NON_DEFAULT drops a primitive left at 0, NON_EMPTY drops a null or empty string or list, and
 * NON_NULL drops an absent operator config. The app_url value is produced by getAppUrl from the
 * two code-directory fields, so those must be set before the object is serialized.
 */
package com.huawei.modelarts.instance.train;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class Config {

	/**
	 * Algorithm specification.
	 */
	@JsonProperty("spec_id")
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	private long specId;
	/**
	 * Dropped from the body when null or empty, so an unset pool sends no pool_id key at all.
	 */
	@JsonProperty("pool_id")
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	private String poolId;

	/**
	 * Desired algorithm environment.
	 */
	@JsonProperty("engine_id")
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	private long engineId;
	/**
	 * A priority of 0 counts as the default and is left out of the body; any other value,
	 * negatives included, is sent.
	 */
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	private int priority;
	@JsonIgnore
	private String engineName; // Not posted to modelarts
	@JsonIgnore
	private String engineVersion; // Not posted to modelarts
	@JsonIgnore
	private String specDesc; // Not posted to modelarts

	/**
	 * Has no inclusion rule, so a count left at 0 is still sent as worker_server_num with value 0.
	 */
	@JsonProperty("worker_server_num")
	private int workerServerNum;

	/**
	 * Requirement source code needed for the training job.
	 * local -> path files on IntelliJ.
	 */
	@JsonIgnore
	private String codeDirectoryLocal;

	/**
	 * Startup file.
	 */
	@JsonIgnore
	private String bootFilePathLocal;

	/**
	 * ModelArts OBS bucket.
	 */
	@JsonIgnore
	private String obsPath; // Not posted to modelarts
	@JsonIgnore
	private String obsBucket; // Not posted to modelarts
	@JsonIgnore
	private String obsBucketId; // Not posted to modelarts
	@JsonIgnore
	private String dataDirOnObsBucketId; // Not posted to modelarts
	@JsonIgnore
	private String obsBucketLabel; // Not posted to modelarts

	@JsonProperty("app_url")
	private String appUrl;

	/**
	 * Code home directory parameter.
	 */
	@JsonIgnore
	private String codeDirOnObs;

	/**
	 * Training boot file parameter.
	 */
	@JsonProperty("boot_file_url")
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	private String bootFilePathOnObs;
	
	/**
	 * Training data path parameter.
	 */
	@JsonProperty("data_url")
	private String dataDirOnObs;
	@JsonIgnore
	private String dataDirOnObsLabel; // Not posted to modelarts

	/**
	 * Training output path parameter.
	 */
	@JsonProperty("train_url")
	private String trainOutputDirOnObs;

	/**
	 * Log output path parameter.
	 */
	@JsonProperty("log_url")
	private String trainOutputLogDirOnObs;

	/**
	 * Custom image-url.
	 */
	@JsonProperty("user_image_url")
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	private String customImagePath;

	/**
	 * Custom boot command.
	 */
	@JsonProperty("user_command")
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	private String customBootCommand;

	/**
	 * Custom Code Directory.
	 */
	@JsonIgnore
	private String customCodeDirectory;
	/**
	 * Fallback used by getAppUrl when codeDirOnObs is null or empty; Jackson never writes this
	 * field under its own name.
	 */
	@JsonIgnore
	private String customCodeDirOnObs; // Code home directory parameter

	/**
	 * A null or empty list omits the parameter key entirely; otherwise the list is written as a
	 * JSON array with one element per Parameter.
	 */
	@JsonProperty("parameter")
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	private List<Parameter> parameterList;
	
	/**
	 * The three nas fields, like data_url, train_url and log_url, carry no inclusion rule, so they
	 * follow the mapper's default and may be written with null values.
	 */
	@JsonProperty("nas_mount_path")
	private String nasMountPath;
	
	@JsonProperty("nas_share_addr")
	private String nasShareAddr;
	
	@JsonProperty("nas_type")
	private String nasType;

	/**
	 * pre_version_id.
	 */
	@JsonProperty("pre_version_id")
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	private long preVersionId;

	/**
	 * Display name paired with preVersionId; because Jackson ignores it, only code that calls its
	 * accessors ever sees it.
	 */
	@JsonIgnore
	private String preVersionName;

	/**
	 * Left out of the body while null; once set, it is written as an algorithm_op object that
	 * holds obs and ide_mode.
	 */
	@JsonProperty("algorithm_op")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	private OperatorConfig operatorConfig;

	public OperatorConfig getOperatorConfig() {
		return operatorConfig;
	}

	public void setOperatorConfig(OperatorConfig operatorConfig) {
		this.operatorConfig = operatorConfig;
	}

	public String getPreVersionName() {
		return preVersionName;
	}

	public void setPreVersionName(String preVersionName) {
		this.preVersionName = preVersionName;
	}

	public long getSpecId() {
		return specId;
	}

	public void setSpecId(long specId) {
		this.specId = specId;
	}

	/**
	 * An engineId of 0 is omitted as engine_id, just as specId is, while engineName and
	 * engineVersion stay on the client side only.
	 */
	public long getEngineId() {
		return engineId;
	}

	public void setEngineId(long engineId) {
		this.engineId = engineId;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getWorkerServerNum() {
		return workerServerNum;
	}

	public void setWorkerServerNum(int workerServerNum) {
		this.workerServerNum = workerServerNum;
	}

	public String getCodeDirectoryLocal() {
		return codeDirectoryLocal;
	}

	public void setCodeDirectoryLocal(String codeDirectoryLocal) {
		this.codeDirectoryLocal = codeDirectoryLocal;
	}

	public String getBootFilePathLocal() {
		return bootFilePathLocal;
	}

	public void setBootFilePathLocal(String bootFilePathLocal) {
		this.bootFilePathLocal = bootFilePathLocal;
	}

	public String getObsBucket() {
		return obsBucket;
	}
	
	public String getNasMountPath() {
		return nasMountPath;
	}

	public void setNasMountPath(String nasMountPath) {
		this.nasMountPath = nasMountPath;
	}

	public String getNasShareAddr() {
		return nasShareAddr;
	}

	public void setNasShareAddr(String nasShareAddr) {
		this.nasShareAddr = nasShareAddr;
	}

	public String getNasType() {
		return nasType;
	}

	public void setNasType(String nasType) {
		this.nasType = nasType;
	}

	public void setObsBucket(String obsBucket) {
		this.obsBucket = obsBucket;
	}

	public String getCodeDirOnObs() {
		return codeDirOnObs;
	}

	public void setCodeDirOnObs(String codeDirOnObs) {
		this.codeDirOnObs = codeDirOnObs;
	}

	public String getDataDirOnObs() {
		return dataDirOnObs;
	}

	public void setDataDirOnObs(String dataDirOnObs) {
		this.dataDirOnObs = dataDirOnObs;
	}

	public String getTrainOutputDirOnObs() {
		return trainOutputDirOnObs;
	}

	public void setTrainOutputDirOnObs(String trainOutputDirOnObs) {
		this.trainOutputDirOnObs = trainOutputDirOnObs;
	}

	public String getTrainOutputLogDirOnObs() {
		return trainOutputLogDirOnObs;
	}

	public void setTrainOutputLogDirOnObs(String trainOutputLogDirOnObs) {
		this.trainOutputLogDirOnObs = trainOutputLogDirOnObs;
	}

	public String getCustomImagePath() {
		return customImagePath;
	}

	public void setCustomImagePath(String customImagePath) {
		this.customImagePath = customImagePath;
	}

	public String getCustomBootCommand() {
		return customBootCommand;
	}

	public void setCustomBootCommand(String customBootCommand) {
		this.customBootCommand = customBootCommand;
	}

	public String getCustomCodeDirectory() {
		return customCodeDirectory;
	}

	public void setCustomCodeDirectory(String customCodeDirectory) {
		this.customCodeDirectory = customCodeDirectory;
	}

	public List<Parameter> getParameterList() {
		return parameterList;
	}

	public void setParameterList(List<Parameter> parameterList) {
		this.parameterList = parameterList;
	}

	/**
	 * A value of 0 stands for no previous version, and NON_DEFAULT then leaves pre_version_id out
	 * of the body.
	 */
	public long getPreVersionId() {
		return preVersionId;
	}

	public void setPreVersionId(long preVersionId) {
		this.preVersionId = preVersionId;
	}

	public String getBootFilePathOnObs() {
		return bootFilePathOnObs;
	}

	public void setBootFilePathOnObs(String bootFilePathOnObs) {
		this.bootFilePathOnObs = bootFilePathOnObs;
	}

	public String getEngineName() {
		return engineName;
	}

	public void setEngineName(String engineName) {
		this.engineName = engineName;
	}

	public String getEngineVersion() {
		return engineVersion;
	}

	public void setEngineVersion(String engineVersion) {
		this.engineVersion = engineVersion;
	}

	public String getSpecDesc() {
		return specDesc;
	}

	public void setSpecDesc(String specDesc) {
		this.specDesc = specDesc;
	}

	public String getObsBucketId() {
		return obsBucketId;
	}

	public void setObsBucketId(String obsBucketId) {
		this.obsBucketId = obsBucketId;
	}

	public String getDataDirOnObsBucketId() {
		return dataDirOnObsBucketId;
	}

	public void setDataDirOnObsBucketId(String dataDirOnObsBucketId) {
		this.dataDirOnObsBucketId = dataDirOnObsBucketId;
	}

	public String getObsBucketLabel() {
		return obsBucketLabel;
	}

	public void setObsBucketLabel(String obsBucketLabel) {
		this.obsBucketLabel = obsBucketLabel;
	}

	public String getDataDirOnObsLabel() {
		return dataDirOnObsLabel;
	}

	public void setDataDirOnObsLabel(String dataDirOnObsLabel) {
		this.dataDirOnObsLabel = dataDirOnObsLabel;
	}

	public String getObsPath() {
		return obsPath;
	}

	public void setObsPath(String obsPath) {
		this.obsPath = obsPath;
	}

	public String getPoolId() {
		return poolId;
	}

	public void setPoolId(String poolId) {
		this.poolId = poolId;
	}

	/**
	 * An empty codeDirOnObs is treated like null. For example, codeDirOnObs "" with
	 * customCodeDirOnObs "/bucket/code/" yields "/bucket/code/", and both unset yields null.
	 * Jackson calls this getter to fill app_url.
	 */
	public String getAppUrl() {

		// Prefer the code directory on OBS, else the custom one
		return (null != codeDirOnObs && !codeDirOnObs.isEmpty()) ? codeDirOnObs : customCodeDirOnObs;

	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}

	public String getCustomCodeDirOnObs() {
		return customCodeDirOnObs;
	}

	public void setCustomCodeDirOnObs(String customCodeDirOnObs) {
		this.customCodeDirOnObs = customCodeDirOnObs;
	}

}
