package com.huawei.modelarts.instance.ssh;

/**
 * One paths entry of the project's deployment.xml: the server name and its single mapping from a
 * local folder to a remote (deploy) folder.
 */
public class DeploymentXml {
    private String name;

    /**
     * Remote folder, e.g. /home/ma-user/work.
     */
    private String deploy;

    /**
     * Local folder, e.g. $PROJECT_DIR$.
     */
    private String local;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDeploy() {
        return deploy;
    }

    public void setDeploy(String deploy) {
        this.deploy = deploy;
    }

    public String getLocal() {
        return local;
    }

    public void setLocal(String local) {
        this.local = local;
    }

}
