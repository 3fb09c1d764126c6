package com.huawei.modelarts.instance.train;

import com.huawei.modelarts.instance.ssh.SSHConfigs;

import java.util.List;

/**
 * Holds the values of one run configuration. The upper-case fields are reached only through their
 * getter and setter pairs.
 */
public class TrainingJobRunConfig {

	private String jobName;
	private String sshName;
	private String BootFile;
	private String CodeDir;
	private String CodeObsPath;
	private String params;
	private String nameSpace;
	private String label;
	private String dataDir;
	private String dataObs;
	private String outputDir;
	private String outputObs;
	private String instanceType;
	/**
	 * A primitive, so a count that is never set reads as 0.
	 */
	private int instanceCount;
	/**
	 * Both flags are boxed and may be null. Unboxing a null in a condition throws
	 * NullPointerException.
	 */
	private Boolean imageSaveFlag;
	private Boolean advancedFlag;
	/**
	 * The same list reference is stored and returned, with no copy made.
	 */
	private List<String> sshSessionsList;
	private SSHConfigs sshConfigs;

	/**
	 * Instance Type
	 * 
	 * @return instanceType
	 */
	public String getInstanceType() {
		return instanceType;
	}

	public void setInstanceType(String instanceType) {
		this.instanceType = instanceType;
	}

	public String getSshName() {
		return sshName;
	}

	public void setSshName(String sshName) {
		this.sshName = sshName;
	}

	public SSHConfigs getSshConfigs() {
		return sshConfigs;
	}

	public void setSshConfigs(SSHConfigs sshConfigs) {
		this.sshConfigs = sshConfigs;
	}

	public List<String> getSshSessionsList() {
		return sshSessionsList;
	}

	public void setSshSessionsList(List<String> sshSessionsList) {
		this.sshSessionsList = sshSessionsList;
	}

	/**
	 * @return jobName
	 */
	public String getJobName() {
		return jobName;
	}

	/**
	 * @param jobName the jobName to setter
	 */
	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	/**
	 * @return BootFile
	 */
	public String getBootFile() {
		return BootFile;
	}

	/**
	 * @param boot_file the boot_file to setter
	 */
	public void setBootFile(String boot_file) {
		// The parameter name differs from the field, but this setter and getBootFile form the
		// BootFile property pair.
		this.BootFile = boot_file;
	}

	/**
	 * @return CodeDir
	 */
	public String getCodeDir() {
		return CodeDir;
	}

	/**
	 * @param code_dir the code_dir to setter
	 */
	public void setCodeDir(String code_dir) {
		// Forms the CodeDir pair with getCodeDir. setCodeObsPath and getCodeObsPath pair the same
		// way.
		this.CodeDir = code_dir;
	}

	/**
	 * @return CodeObsPath
	 */
	public String getCodeObsPath() {
		return CodeObsPath;
	}

	/**
	 * @param code_obspath the code_obspath to setter
	 */
	public void setCodeObsPath(String code_obspath) {
		this.CodeObsPath = code_obspath;
	}
	
	/**
	 * @return params
	 */
	public String getParams() {
		return params;
	}

	/**
	 * @param params the Parameters to setter
	 */
	public void setParams(String params) {
		this.params = params;
	}
	
	/**
	 * @return namespace
	 */
	public String getNameSpace() {
		return nameSpace;
	}

	/**
	 * @param nameSpace the namespace to setter
	 */
	public void setNameSpace(String nameSpace) {
		this.nameSpace = nameSpace;
	}
	
	/**
	 * @return label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @param label the label to setter
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * @return dataDir
	 */
	public String getDataDir() {
		return dataDir;
	}

	/**
	 * @param dataDir the dataDir to setter
	 */
	public void setDataDir(String dataDir) {
		this.dataDir = dataDir;
	}

	/**
	 * @return dataObs
	 */
	public String getDataObs() {
		return dataObs;
	}

	/**
	 * @param dataObs the dataObs to setter
	 */
	public void setDataObs(String dataObs) {
		this.dataObs = dataObs;
	}

	/**
	 * @return outputDir
	 */
	public String getOutputDir() {
		return outputDir;
	}

	/**
	 * @param outputDir the outputDir to setter
	 */
	public void setOutputDir(String outputDir) {
		this.outputDir = outputDir;
	}

	/**
	 * @return outputObs
	 */
	public String getOutputObs() {
		return outputObs;
	}

	/**
	 * @param outputObs the outputObs to setter
	 */
	public void setOutputObs(String outputObs) {
		this.outputObs = outputObs;
	}

	/**
	 * @return instanceCount
	 */
	public int getInstanceCount() {
		return instanceCount;
	}

	/**
	 * @param instanceCount the instanceCount to setter
	 */
	public void setInstanceCount(int instanceCount) {
		this.instanceCount = instanceCount;
	}

	/**
	 * @return imageSaveFlag
	 */
	public Boolean getImageSaveFlag() {
		return imageSaveFlag;
	}

	/**
	 * @param imageSaveFlag the imageSaveFlag to setter
	 */
	public void setImageSaveFlag(Boolean imageSaveFlag) {
		this.imageSaveFlag = imageSaveFlag;
	}

	/**
	 * @return advancedFlag
	 */
	public Boolean getAdvancedFlag() {
		return advancedFlag;
	}

	/**
	 * @param advancedFlag the advancedFlag to setter
	 */
	public void setAdvancedFlag(Boolean advancedFlag) {
		this.advancedFlag = advancedFlag;
	}

}
