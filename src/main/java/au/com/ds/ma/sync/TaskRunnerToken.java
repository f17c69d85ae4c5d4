package au.com.ds.ma.sync;

import au.com.ds.ma.events.TaskRunner;

import com.github.salomonbrys.kodein.TypeReference;

/** Type token used to look up the task runner binding. */
public final class TaskRunnerToken extends TypeReference<TaskRunner> {
    /**
     * Package-private, so only this package builds the task runner lookup token.
     */
    TaskRunnerToken() {}
}
