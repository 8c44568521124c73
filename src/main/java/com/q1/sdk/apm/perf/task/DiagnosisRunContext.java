/*
 * Bundles a task's state, extras and task, and saves them by serializing the extras into stateJson
 * and upserting the state, optionally after moving it to a new stage.
 */
package com.q1.sdk.apm.perf.task;

public class DiagnosisRunContext {
    public final DiagnosisState state;
    public final DiagnosisExtra extra;
    public final DiagnosisTask task;

    public DiagnosisRunContext(DiagnosisState state, DiagnosisExtra extra, DiagnosisTask task) {
        this.state = state;
        this.extra = extra;
        this.task = task;
    }

    public boolean persist() {
        state.stateJson = extra.toJson();
        return DiagnosisDBHelper.getInstance().upsert(state);
    }

    public boolean persist(int newStage) {
        state.stage = newStage;
        return persist();
    }
}
