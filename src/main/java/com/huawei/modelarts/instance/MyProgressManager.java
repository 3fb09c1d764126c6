/*
 * Groups the progress indicators of one named run so they can be stopped together, along with an
 * optional BaseJobTask; SingleInstance keeps one manager per project.
 */
package com.huawei.modelarts.instance;

import com.huawei.modelarts.service.TrainingService;
import com.huawei.modelarts.task.BaseJobTask;

import java.util.ArrayList;
import java.util.List;

public class MyProgressManager {
    private List<MyProgressIndicator> list = new ArrayList();

    private String name;

    private boolean stop;

    private BaseJobTask task;

    public MyProgressManager(String name) {
        this.name = name;
    }

    public List<MyProgressIndicator> getList() {
        return list;
    }

    public String getName() {
        return name;
    }

    public boolean isStop() {
        return stop;
    }

    public void setBaseJobTask(BaseJobTask task) {
        this.task = task;
    }

    public void addProgress(MyProgressIndicator progressIndicator) {
        this.list.add(progressIndicator);
    }

    /**
     * Sets the stop flag first, then cancels every registered indicator, then stops the attached
     * BaseJobTask through TrainingService when one was set; calling it again repeats these steps.
     */
    public void stop() {
        this.stop = true;
        this.list.stream().forEach((indicator) ->{
            indicator.cancel();
        });
        if (this.task!=null) TrainingService.stopViewTask(task);
    }
}
