/*
 * Mirrors UserTaskService for GWT clients: each call returns at once and delivers its result or
 * failure through the callback.
 */
package com.mibevan.vcenter2.usertask.usertask.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * The async counterpart of <code>UserTaskService</code>.
 */
public interface UserTaskServiceAsync {
  void startTask(String taskName, AsyncCallback<String> callback);
  void endTask(String taskId, AsyncCallback<Void> callback);
}
