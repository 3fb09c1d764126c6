// Stand-in for the host's API (com.huawei.mindstudio; the host IDE is not available here):
// context of an operator tf test start or deploy start message.
package com.huawei.mindstudio.ascend.util.message;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What a start message carries: the operator, its OBS paths ("/bucket/path/"), the files to upload
 * (OBS path "/bucket/key" to local path), and the training settings of the tf test.
 */
public class TestMsgContext extends MsgContext {
    private String opName = "";
    private String obsOpPath = "";
    private String obsDataPath = "";
    private Map<String, String> uploadFileMap = new LinkedHashMap<>();
    private long engineID;
    private long specID;
    private int workerServerNum = 1;
    private String codeDirPath = "";
    private String startUpFilePath = "";
    private String dataDirPath = "";
    private String params = "";

    public String getOpName() {
        return opName;
    }

    public void setOpName(String opName) {
        this.opName = opName;
    }

    public String getObsOpPath() {
        return obsOpPath;
    }

    public void setObsOpPath(String obsOpPath) {
        this.obsOpPath = obsOpPath;
    }

    public String getObsDataPath() {
        return obsDataPath;
    }

    public void setObsDataPath(String obsDataPath) {
        this.obsDataPath = obsDataPath;
    }

    public Map<String, String> getUploadFileMap() {
        return uploadFileMap;
    }

    public void setUploadFileMap(Map<String, String> uploadFileMap) {
        this.uploadFileMap = uploadFileMap;
    }

    public long getEngineID() {
        return engineID;
    }

    public void setEngineID(long engineID) {
        this.engineID = engineID;
    }

    public long getSpecID() {
        return specID;
    }

    public void setSpecID(long specID) {
        this.specID = specID;
    }

    public int getWorkerServerNum() {
        return workerServerNum;
    }

    public void setWorkerServerNum(int workerServerNum) {
        this.workerServerNum = workerServerNum;
    }

    public String getCodeDirPath() {
        return codeDirPath;
    }

    public void setCodeDirPath(String codeDirPath) {
        this.codeDirPath = codeDirPath;
    }

    public String getStartUpFilePath() {
        return startUpFilePath;
    }

    public void setStartUpFilePath(String startUpFilePath) {
        this.startUpFilePath = startUpFilePath;
    }

    public String getDataDirPath() {
        return dataDirPath;
    }

    public void setDataDirPath(String dataDirPath) {
        this.dataDirPath = dataDirPath;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }
}
