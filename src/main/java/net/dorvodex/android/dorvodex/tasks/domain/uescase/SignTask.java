/*
 * Starts a task by id through the repository's taskBegin and reports nothing back. executeUseCase
 * never calls the use case callback, and ResponseValue has no fields.
 */
package net.dorvodex.android.dorvodex.tasks.domain.uescase;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.data.source.TaskRepository;

public class SignTask extends UseCase<SignTask.RequestValues,SignTask.ResponseValue> {
    private TaskRepository mRepository;

    public SignTask(TaskRepository taskssRepository){
        mRepository = taskssRepository;
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        int taskId = requestValues.getTaskId();
        mRepository.taskBegin(taskId);
    }

    /**
     * An empty type that fills UseCase's response type parameter.
     */
    public static final class ResponseValue implements UseCase.ResponseValue{}

    public static final class RequestValues implements UseCase.RequestValues{
        /**
         * Passed to taskBegin unchanged, with no range check.
         */
        private int taskId;
        public RequestValues(int taskId){
            this.taskId = taskId;
        }

        public int getTaskId() {
            return taskId;
        }
    }
}
