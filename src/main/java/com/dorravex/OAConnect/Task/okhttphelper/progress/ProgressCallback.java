package com.dorravex.OAConnect.Task.okhttphelper.progress;

public interface ProgressCallback {}
