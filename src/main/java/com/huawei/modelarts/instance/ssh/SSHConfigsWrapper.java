/*
 * Holds a list of SSHConfigs that starts empty, so callers can add to it at once; the setter swaps
 * in the caller's own list reference.
 */
package com.huawei.modelarts.instance.ssh;

import java.util.ArrayList;
import java.util.List;

public class SSHConfigsWrapper {
    private List<SSHConfigs> sshConfigsList;

    public SSHConfigsWrapper() {
        this.sshConfigsList = new ArrayList<>();
    }

    public List<SSHConfigs> getSshConfigsList() {
        return sshConfigsList;
    }

    public void setSshConfigsList(List<SSHConfigs> sshConfigsList) {
        this.sshConfigsList = sshConfigsList;
    }

}
