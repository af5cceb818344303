// Stand-in for Google Play services Tasks (no Google service is reachable here):
// com.google.android.gms.tasks.TaskCompletionSource, the producer side of a Task.
package com.google.android.gms.tasks;

public class TaskCompletionSource<TResult> {
    private final Task<TResult> task = new Task<>();

    public Task<TResult> getTask() {
        return task;
    }

    public void setResult(TResult result) {
        task.complete(result, null);
    }
}
