package com.apptimize;

/** Something that pauses and resumes the experiment store (ExperimentManager.attachHook). */
interface HookSource {
    void register(HookCallback callback);
}
