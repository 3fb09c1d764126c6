/*
 * Maps numeric training-job status codes to readable descriptions and to enum constants. Both
 * lookups scan values() in declaration order and fall back to JOBSTAT_UNKNOWN when no code
 * matches.
 */
package com.huawei.modelarts.instance.train;

public enum TrainingJobStatus {
    /**
     * Code 0 is also the fallback result of both lookups for any code that no constant carries.
     */
    JOBSTAT_UNKNOWN("Unknown", 0),

    JOBSTAT_INIT("Initializing", 1),

    JOBSTAT_IMAGE_CREATING("Creating image", 2),

    JOBSTAT_IMAGE_FAILED("Image creation failed", 3),

    JOBSTAT_SUBMIT_TRYING("Submitting", 4),

    JOBSTAT_SUBMIT_FAILED("Submission failed", 5),

    JOBSTAT_DELETE_FAILED("Deletion failed", 6),

    JOBSTAT_DEPLOYING("Deploying", 7),

    JOBSTAT_RUNNING("Running", 8),

    JOBSTAT_KILLING("Stopping", 9),

    JOBSTAT_COMPLETED("Successful", 10),

    JOBSTAT_FAILED("Running failed", 11),

    JOBSTAT_KILLED("Canceled", 12),

    JOBSTAT_CANCELED("Job canceled", 13),

    JOBSTAT_LOST("Job lost", 14),

    JOBSTAT_SCALING("Scaling out", 15),

    // submit job fail
    JOBSTAT_SUBMIT_MODEL_FAILED("Job submit model fail", 16),

    // deploy service job fail
    JOBSTAT_DEPLOY_SERVICE_FAILED("Job deploy fail", 17),

    // initializing check
    JOBSTAT_CHECK_INIT("Initializing verification", 18),
    // checking job running
    JOBSTAT_CHECK_RUNNING("Verifying", 19),

    // checking success
    JOBSTAT_CHECK_RUNNING_COMPLETED("Verification successful", 20),

    // checking fail
    JOBSTAT_CHECK_FAILED("Verification failed", 21),

    // roma job waiting
    JOBSTAT_WAITING_ROMA("Roma job waiting", 1000);

    private String desc;

    private int code;

    TrainingJobStatus(String desc, int code) {
        this.code = code;
        this.desc = desc;
    }

    /**
     * Returns the description of the constant whose code equals the argument; codes are unique, so
     * at most one matches. For example 8 gives "Running", while 22 or -1 give "Unknown".
     */
    public static String getDescByCode(int code) {
        for (TrainingJobStatus status : TrainingJobStatus.values()) {
            if (status.code == code) {
                return status.desc;
            }
        }
        return TrainingJobStatus.JOBSTAT_UNKNOWN.desc;
    }

    /**
     * This overloads the valueOf(String) that every enum gets. It takes a numeric code and returns
     * JOBSTAT_UNKNOWN instead of throwing when nothing matches, so 1000 gives JOBSTAT_WAITING_ROMA
     * and 999 gives JOBSTAT_UNKNOWN.
     */
    public static TrainingJobStatus valueOf(int status) {
        for (TrainingJobStatus trainingJobStatus : TrainingJobStatus.values()) {
            if (trainingJobStatus.code == status) {
                return trainingJobStatus;
            }
        }
        return TrainingJobStatus.JOBSTAT_UNKNOWN;
    }

    public int getCode() {
        return code;
    }
}
