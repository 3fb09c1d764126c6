/*
 * Bundles a job's identifiers, its configuration and status, its remote log names and its local
 * log files. toString prints the ids and log names, followed by the configuration as
 * pretty-printed JSON. The local log list only grows, because setLocalLogFile appends.
 */
package com.huawei.modelarts.instance.train;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.intellij.openapi.diagnostic.Logger;

import java.util.ArrayList;
import java.util.List;

/** 
 *@Description: A training job is composed by a training job configuration and its related information.
 */
public class TrainingJob {

	private static final Logger logger = Logger.getInstance(TrainingJob.class);
	private String jobId = null;
	private String versionId = null;
	private String versionUid = null;
	private String versionName = null;
	/**
	 * Starts as null until setLogName is called, so toString then prints null and callers of
	 * getLogName must handle that.
	 */
	private List<String> logName;
	/**
	 * Created empty so that setLocalLogFile can append from its first call.
	 */
	private List<String> localLogFile = new ArrayList<>();

	private TrainingJobConfiguration configuration;
	private TrainingJobStatus status;
	private String projectPath;
	
	@Override
	public String toString() {
		// Builds a new mapper on each call; a null configuration is written as the text null.
		ObjectMapper mapper = new ObjectMapper();
		String configStr = null;
		try {
			configStr = mapper.writerWithDefaultPrettyPrinter().writeValueAsString(configuration);
		} catch (JsonProcessingException e) {
			// On failure the error is logged at info level and configStr stays null, so the JSON
			// part prints as null.
			logger.info("MA JsonProcessingException : " + e.getMessage());
		}
		StringBuilder sb = new StringBuilder();
		// Example output: job1 : v2 : V0002 : [job.log] : followed by the JSON block.
		sb.append(jobId).append(" : ").append(versionId).append(" : ").append(versionName).append(" : ")
				.append(logName).append(" : ").append(configStr);
		return sb.toString();
	}

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public String getVersionId() {
		return versionId;
	}

	public void setVersionId(String versionId) {
		this.versionId = versionId;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public TrainingJobConfiguration getConfiguration() {
		return configuration;
	}

	public void setConfiguration(TrainingJobConfiguration configuration) {
		this.configuration = configuration;
	}

	public TrainingJobStatus getStatus() {
		return status;
	}

	public void setStatus(TrainingJobStatus status) {
		this.status = status;
	}

	public List<String> getLogName() {
		return logName;
	}

	public void setLogName(List<String> logName) {
		this.logName = logName;
	}

	/**
	 * Returns the stored list itself, so a caller's changes to it show up in this job.
	 */
	public List<String> getLocalLogFile() {
		return localLogFile;
	}

	/**
	 * Appends rather than replaces: calls with a.log and then b.log leave [a.log, b.log].
	 */
	public void setLocalLogFile(String localLogFile) {
		this.localLogFile.add(localLogFile);
	}

	public String getProjectPath() {
		return projectPath;
	}

	public void setProjectPath(String projectPath) {
		this.projectPath = projectPath;
	}

	public String getVersionUid() {
		return versionUid;
	}

	public void setVersionUid(String versionUid) {
		this.versionUid = versionUid;
	}
}
